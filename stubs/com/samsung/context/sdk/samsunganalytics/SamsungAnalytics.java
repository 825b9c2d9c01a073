package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's analytics SDK. It sends nothing anywhere: each log map it is given is
 * kept in memory, in order, where a run or test can read it, and written to the Android log.
 */
public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static SamsungAnalytics sInstance;

    private final Configuration mConfiguration;
    private final List<Map<String, String>> mSentLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, Set<String>>> mSettingPrefs = Collections.synchronizedList(new ArrayList<Map<String, Set<String>>>());

    private SamsungAnalytics(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized void setConfiguration(Application application, Configuration configuration) {
        sInstance = new SamsungAnalytics(configuration);
        Log.d(TAG, "configured: " + configuration);
    }

    /**
     * Null until setConfiguration has run, so a log sent before that throws and is dropped.
     */
    public static synchronized SamsungAnalytics getInstance() {
        return sInstance;
    }

    public int sendLog(Map<String, String> log) {
        mSentLogs.add(log);
        Log.d(TAG, "sendLog " + mConfiguration.getTrackingId() + ": " + log);
        return 0;
    }

    public void registerSettingPref(Map<String, Set<String>> pref) {
        mSettingPrefs.add(pref);
        Log.d(TAG, "registerSettingPref " + mConfiguration.getTrackingId() + ": " + pref);
    }

    public List<Map<String, String>> getSentLogs() {
        return new ArrayList<>(mSentLogs);
    }
}
