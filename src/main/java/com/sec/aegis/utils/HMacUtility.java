/*
 * Computes an HMAC-SHA256 of a string under a string key and renders it as lowercase hex. The
 * result is either returned or compared with a given signature. Both public methods share
 * calculateHmac and catch its checked exceptions, reporting failure as null or false instead of
 * throwing.
 */
package com.sec.aegis.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMacUtility {

    private static final String HMAC_SHA_ALGORITHM = "HmacSHA256";
    private static final String STRFORMAT = "%02x";

    /**
     * Formats each byte as two lowercase hex digits. %x treats a negative byte as unsigned, so -1
     * becomes "ff", and a 32-byte SHA-256 result gives 64 characters.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format(STRFORMAT, b);
        }
        String hash = formatter.toString();
        formatter.close();
        return hash;
    }

    private static String calculateHmac(String contents, String encKey) throws InvalidKeyException,
                                                                               NoSuchAlgorithmException {

        // Key and message are turned into bytes with the platform default charset, so the signing
        // side must use the same encoding for the digests to match.
        SecretKeySpec encodeKey = new SecretKeySpec(encKey.getBytes(), HMAC_SHA_ALGORITHM);
        Mac hMac = Mac.getInstance(HMAC_SHA_ALGORITHM);

        hMac.init(encodeKey);
        return toHexString(hMac.doFinal(contents.getBytes()));
    }


    /**
     * The comparison ignores case, so an uppercase hex signature still matches; a null signature
     * gives false.
     */
    public static boolean isValidEncryption(String signatureString, String contents, String encKey) {
        boolean isValidEncryption = false;
        try {
            isValidEncryption =
                    calculateHmac(contents, encKey).equalsIgnoreCase(signatureString);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            AppLogger.printStacktrace(e);
        }
        return isValidEncryption;
    }


    /**
     * Returns the HMAC hex digest of contents, which is a one-way value, or null when the key or
     * algorithm is rejected.
     */
    public static String encrypt(String contents, String encKey) {

        String encryptedData = null;
        try {
            encryptedData = calculateHmac(contents, encKey);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            AppLogger.printStacktrace(e);
        }
        return encryptedData;
    }

}
