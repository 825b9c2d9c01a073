/*
 * Derives an uppercase hex SHA-256 fingerprint of the app's own first signing certificate. It also
 * turns strings of hex pairs back into text. getPackageSignatureHexInfo asks the package manager
 * for the signature, hashes its bytes and hex-encodes the digest; any failure along that path
 * yields null rather than an exception.
 */
package com.sec.aegis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKAuthenticator {

    /**
     * Adding 0x100 forces a three-digit hex string, and dropping its leading 1 keeps any leading
     * zero. Byte 10 gives "10a" and then "0A"; byte -1 (255) gives "1ff" and then "FF".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte aByte : bytes) {
            int value = aByte & 0xFF;
            String hexValue = Integer.toString(0x100 + value, 16).substring(1);
            stringBuffer.append(hexValue.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * Digests the whole array in a single update; the caller here passes SHA-256.
     */
    private static String getHashEncodedString(byte[] decodeData, String algorithm)
            throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(decodeData);
        byte[] encodedBytes = messageDigest.digest();
        return toHex(encodedBytes);
    }

    public static String getPackageSignatureHexInfo(final Context context) {

        Signature signature;
        String hexEncodedString = null;
        try {
            signature = getPackageSignatureInfo(context, context.getPackageName());
            if (signature != null) {
                byte[] decodeData = signature.toByteArray();
                // The result is 64 uppercase hex characters, one pair per digest byte.
                hexEncodedString = getHashEncodedString(decodeData, "SHA-256");

            }
        } catch (Exception e) {
            AppLogger.printStacktrace(e);
        }
        return hexEncodedString;
    }

    /**
     * Returns null for a null context or package name, a missing package manager, or any failure
     * during the lookup.
     */
    private static Signature getPackageSignatureInfo(final Context context,
                                                     final String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        PackageInfo info;
        Signature[] signatures;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
                // Only the first signature is used. An empty array throws inside the try and the
                // method ends in null.
                return signatures[0];
            } catch (Exception e) {
                AppLogger.printStacktrace(e);
            }
        }
        return null;
    }

    /**
     * Reads two hex characters per byte: "4142" becomes bytes 0x41 and 0x42, then the text "AB".
     * Byte.parseByte accepts only pairs from 00 to 7f, so higher pairs throw
     * NumberFormatException. An odd length throws StringIndexOutOfBoundsException on the final
     * pair.
     */
    public static String stringDecryptor(final String encryptedPhrase) {

        byte[] byteArray = new byte[encryptedPhrase.length() / 2];
        int k = 0;
        int i = 0;
        while (i < encryptedPhrase.length()) {
            byteArray[k] = Byte.parseByte(encryptedPhrase.substring(i, i + 2), 16);
            i = i + 2;
            k++;
        }
        return new String(byteArray);

    }


}
