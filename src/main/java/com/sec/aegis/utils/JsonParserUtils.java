/*
 * Loads a JSON raw resource and maps it with Gson onto an AppTrackerBean held in a volatile static
 * field. It then copies the bean's profile attributes into SdkPreferences. getTrackerData returns
 * null until parseAppTrackerJson has completed once, and each later parse replaces the shared
 * bean.
 */
package com.sec.aegis.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sec.aegis.beans.AppTrackerBean;
import com.sec.aegis.database.SdkPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class JsonParserUtils {
    private static final String TAG = JsonParserUtils.class.getSimpleName();
    /**
     * Volatile so a bean stored by a parse on one thread is visible to readers on other threads.
     */
    private static volatile AppTrackerBean mTrackerBean;

    public static AppTrackerBean getTrackerData() {
        return mTrackerBean;
    }

    /**
     * Read errors propagate to the caller as IOException, and in that case neither the bean nor
     * the preferences are updated.
     */
    public static void parseAppTrackerJson(final Context context, final int appTrackerJSON)
            throws IOException {
        final String response = readFileFromRawDirectory(context, appTrackerJSON);
        Gson gson = new Gson();
        // An empty resource makes Gson return null, and the getProfileAttributes call below would
        // then throw NullPointerException.
        mTrackerBean = gson.fromJson(response, AppTrackerBean.class);
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        sdkPreferences.setProfileAttributes(mTrackerBean.getProfileAttributes());
        AppLogger.debug(TAG, "AEGIS Tracker XML Parsing Completed.");
    }

    /**
     * Joins the lines without their line breaks, which JSON allows between tokens, and decodes
     * them with the default charset.
     */
    private static String readFileFromRawDirectory(final Context context,
                                                   final int resourceId) throws IOException {
        final InputStream iStream = context.getResources().openRawResource(resourceId);
        final StringBuilder out = new StringBuilder();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        reader.close();
        return out.toString();
    }


}
