/*
 * Broadcast receiver that reads the referrer string from the received intent, splits it into
 * key=value pairs and pulls out the UTM fields. Only utm_source, with hyphens and spaces removed,
 * is saved to SdkPreferences; the other four UTM values are only logged. Exceptions raised while
 * parsing are caught and their stack trace printed, so they don't escape onReceive.
 */
package com.sec.aegis.utils.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.utils.AppLogger;

public class AppInstallReferrer extends BroadcastReceiver {
    private static final String KEY_UTM_SOURCE = "utm_source";
    private static final String KEY_UTM_CONTENT = "utm_content";
    private static final String KEY_UTM_CAMPAIGN = "utm_campaign";
    private static final String KEY_UTM_MEDIUM = "utm_medium";
    private static final String KEY_UTM_TERM = "utm_term";

    /**
     * Returns the value of the first pair whose text contains the key anywhere, not only as its
     * name. For "utm_source=google&utm_medium=cpc" and key utm_source it returns "google". It
     * returns "" when nothing matches or the array is null. A matching pair with no "=" throws
     * ArrayIndexOutOfBoundsException, which the catch in onReceive absorbs.
     */
    private String getData(String key, String[] referrerData) {
        if (referrerData != null) {
            for (String s : referrerData) {
                if (s.contains(key)) {
                    return s.split("=")[1];
                }
            }
        }
        return "";
    }

    @Override
    public void onReceive(Context context, Intent data) {
        AppLogger.debug("InstallReferrerReceiver", "Referral Received");

        // The preferences lookup sits outside the try, so it is not covered by the catch below.
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        try {
            String referrer = data.getStringExtra("referrer");
            // A missing or empty referrer skips all parsing, and nothing is stored.
            if (referrer != null && !referrer.equals("")) {

                AppLogger.debug("InstallReferrerReceiver", "Referral Received - " + referrer);

                String[] referrerData = referrer.split("&");

                String utmSource = getData(KEY_UTM_SOURCE, referrerData);
                // replaceAll takes regular expressions, but "-" and " " match literally here, so
                // "my-app store" becomes "myappstore".
                utmSource = utmSource.replaceAll("-", "").replaceAll(" ", "");
                sdkPreferences.setAppReferrer(utmSource);

                AppLogger.debug("InstallReferrerReceiver", "utmSource Received - " + utmSource);

                String utmContent = getData(KEY_UTM_CONTENT, referrerData);
                String utmCampaign = getData(KEY_UTM_CAMPAIGN, referrerData);
                String utmMedium = getData(KEY_UTM_MEDIUM, referrerData);
                String utmTerm = getData(KEY_UTM_TERM, referrerData);

                AppLogger.debug("InstallReferrerReceiver", "utmContent Received - " + utmContent);
                AppLogger.debug("InstallReferrerReceiver", "utmCampaign Received - " + utmCampaign);
                AppLogger.debug("InstallReferrerReceiver", "utmMedium Received - " + utmMedium);
                AppLogger.debug("InstallReferrerReceiver", "utmTerm Received - " + utmTerm);


            }
        } catch (Exception e) {
            AppLogger.printStacktrace(e);
        }

    }
}
