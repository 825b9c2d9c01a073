/*
 * Builds analytics log maps with the Samsung Analytics LogBuilders and sends them through the
 * SamsungAnalytics singleton, either at once or after holding them in a static buffer. The event,
 * screen-view, exception and setting senders each build one map and pass it to sendLog, while the
 * pref senders register setting preferences instead. getSAEventBuilder and getSAViewFlowBuilder
 * only build maps, so a caller can pass them to saveLogs and later flush them with sendSavedLogs.
 * All state is static: a package-to-event-ID table filled once when the class loads, and the
 * buffer with its counter.
 */
package com.samsung.android.mfi.utils;

import android.util.Log;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaLogging {
    public static final boolean SUPPORT_SAMSUNG_ANALYTICS = true;

    private static final String TAG = "MFIAppWidget";

    public static final String TRACKING_ID = "YOUR_TRACKING_ID";

    /**
     * Screen IDs are passed as screenId to the view-flow and event senders, and the event IDs
     * below are passed as eventId.
     */
    public static final String SID_MY_GALAXY_WIDGET_HOME_SCREEN = "101";
    public static final String SID_MY_GALAXY_WIDGET_ACTIVITY_SCREEN = "102";
    public static final String SID_MY_GALAXY_WIDGET_NOTIFICATION_SCREEN = "103";
    public static final String EID_MY_GALAXY_WIDGET_SMART_FEATURE_1_CLICKED = "1001";
    public static final String EID_MY_GALAXY_WIDGET_SMART_FEATURE_2_CLICKED = "1002";
    public static final String EID_MY_GALAXY_WIDGET_SMART_FEATURE_3_CLICKED = "1003";
    public static final String EID_MY_GALAXY_WIDGET_SMART_FEATURE_4_CLICKED = "1004";
    public static final String EID_MY_GALAXY_WIDGET_SMART_FEATURE_VIEW_ALL = "1009";
    public static final String EID_MY_GALAXY_WIDGET_RIGHT_NAVIGATE = "1011";
    public static final String EID_MY_GALAXY_WIDGET_LEFT_NAVIGATE = "1012";
    public static final String EID_MY_GALAXY_WIDGET_BANNER_CLICKED = "1013";
    public static final String EID_MY_GALAXY_WIDGET_ACTIVITY_BANNER_CLICKED = "1014";
    /**
     * This ID and IDs 1017 through 1025 are the values in the package map below, so getEventID
     * returns them by package name.
     */
    public static final String EID_MY_GALAXY_WIDGET_BIKE_MODE = "1015";

    public static final String EID_MY_GALAXY_WIDGET_MY_GALAXY_STORIES = "1017";
    public static final String EID_MY_GALAXY_WIDGET_MEMORY_SAVER = "1018";
    public static final String EID_MY_GALAXY_WIDGET_SAMSUNG_MALL = "1019";
    public static final String EID_MY_GALAXY_WIDGET_SMART_GLOW = "1020";
    public static final String EID_MY_GALAXY_WIDGET_S_POWER_PLANNING = "1021";
    public static final String EID_MY_GALAXY_WIDGET_S_SECURE = "1022";
    public static final String EID_MY_GALAXY_WIDGET_UDS = "1023";
    public static final String EID_MY_GALAXY_WIDGET_USB_BACKUP = "1024";
    public static final String EID_MY_GALAXY_WIDGET_WALK_MODE = "1025";
    public static final String EID_MY_GALAXY_WIDGET_INSTALL = "1026";
    public static final String EID_MY_GALAXY_WIDGET_REMOVED = "1028";
    public static final String EID_YUVA_PACKAGE_INSTALL = "1029";
    public static final String EID_YUVA_PACKAGE_UNINSTALL = "1030";
    /**
     * Maps a package name to its event ID. The static block fills it once, and afterwards it is
     * only read, through getEventID.
     */
    private static final Map<String, String> map = new HashMap<>();

    static {
        map.put("com.samsung.android.app.bikemode", EID_MY_GALAXY_WIDGET_BIKE_MODE);
        // Which package key gets the stories event ID depends on Utils.isPOS() at class load. Only
        // one of the two keys is added, so getEventID returns null for the other one.
        if (Utils.isPOS()) {
            map.put("com.samsung.android.dynamiclock", EID_MY_GALAXY_WIDGET_MY_GALAXY_STORIES);
        } else {
            map.put("com.samsung.android.keyguardmgsupdator", EID_MY_GALAXY_WIDGET_MY_GALAXY_STORIES);
        }
        map.put("com.samsung.memorysaver", EID_MY_GALAXY_WIDGET_MEMORY_SAVER);
        map.put("com.samsung.android.smartglow", EID_MY_GALAXY_WIDGET_SMART_GLOW);
        map.put("com.samsung.android.app.powerplanning", EID_MY_GALAXY_WIDGET_S_POWER_PLANNING);
        map.put("com.samsung.android.app.sprotect", EID_MY_GALAXY_WIDGET_S_SECURE);
        map.put("com.samsung.android.uds", EID_MY_GALAXY_WIDGET_UDS);
        map.put("com.sec.android.autobackup", EID_MY_GALAXY_WIDGET_USB_BACKUP);
        map.put("com.samsung.swalk", EID_MY_GALAXY_WIDGET_WALK_MODE);
        map.put("com.samsungmall", EID_MY_GALAXY_WIDGET_SAMSUNG_MALL);
        Log.d(TAG, "SaLogging - map formed");
    }


    /**
     * Holds built log maps until sendSavedLogs runs. mCurrentSavedCount tracks its size, and both
     * are reset together.
     */
    private static ArrayList<Map<String, String>> savedLogs = new ArrayList<>();
    /**
     * saveLogs compares the counter against this cap before it adds a map.
     */
    private static int MAX_SAVED_LOGS = 100;
    private static int mCurrentSavedCount = 0;

    public static final String LOGS_VERSION = "1.0";

    /**
     * Builds an event map with the screen and event name set, but does not send it. The cast lets
     * the result of setScreenView be used as an EventBuilder so that setEventName can be chained.
     */
    public static Map<String, String> getSAEventBuilder(String screenId, String eventId) {
        LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenId);
        Map<String, String> event = eventBuilder.setEventName(eventId).build();
        return event;
    }

    /**
     * Builds a screen-view map without sending it, for use with saveLogs.
     */
    public static Map<String, String> getSAViewFlowBuilder(String screenId) {
        LogBuilders.ScreenViewBuilder viewScreenBuilder = (LogBuilders.ScreenViewBuilder) new LogBuilders.ScreenViewBuilder().setScreenView(screenId);
        Map<String, String> screen = viewScreenBuilder.build();
        return screen;
    }

    /**
     * Sends each buffered map in insertion order, then clears the buffer and zeroes the counter so
     * no log is sent twice. When the counter is zero, nothing happens. If sendLog throws partway
     * through, the exception propagates, the clear is skipped, and every map stays buffered,
     * including the ones already sent.
     */
    public static void sendSavedLogs() {
        if (mCurrentSavedCount != 0) {
            for (Map<String, String> logs : savedLogs) {
                SamsungAnalytics.getInstance().sendLog(logs);
            }
            savedLogs.clear();
            mCurrentSavedCount = 0;
        }
    }

    /**
     * Adds the map unless the counter already exceeds MAX_SAVED_LOGS. The test is greater-than, so
     * with a cap of 100 the add runs while the count is anywhere from 0 to 100. That allows 101
     * maps, and the 102nd call is the first one that is dropped and only logged.
     */
    public static void saveLogs(Map<String, String> logs) {
        if (mCurrentSavedCount > MAX_SAVED_LOGS) {
            Log.d(TAG, "SaLogging - Max count reached");
        } else {
            savedLogs.add(logs);
            mCurrentSavedCount += 1;
        }
    }

    /**
     * Builds and sends a screen view immediately. Any exception from building or sending is caught
     * and only written to the debug log, so the caller never sees a failure.
     */
    public static void sendSAViewFlowLog(String screenId) {
        Log.d(TAG, "SaLogging - View Flow Logging : " + screenId);
        try {
            LogBuilders.ScreenViewBuilder viewScreenBuilder = (LogBuilders.ScreenViewBuilder) new LogBuilders.ScreenViewBuilder().setScreenView(screenId);
            Map<String, String> screen = viewScreenBuilder.build();
            SamsungAnalytics.getInstance().sendLog(screen);
        } catch (Exception ex) {
            Log.d(TAG, "SaLogging - sendSAViewFlowLog1 : " + ex.getMessage());
        }
    }

    /**
     * Same as the one-argument version, but also sets a screen detail on the view.
     */
    public static void sendSAViewFlowLog(String screenName, String detail) {
        Log.d(TAG, "SaLogging - View Flow Logging : screenId -> " + screenName + ", screenDetail -> " + detail);
        try {
            LogBuilders.ScreenViewBuilder screenViewBuilder = (LogBuilders.ScreenViewBuilder) new LogBuilders.ScreenViewBuilder().setScreenView(screenName).setScreenViewDetail(detail);
            Map<String, String> screen = screenViewBuilder.build();
            SamsungAnalytics.getInstance().sendLog(screen);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSAViewFlowLog2 : " + e1.getMessage());
        }
    }

    /**
     * Sends an event carrying the screen and event name at once. Failures are caught and only
     * logged.
     */
    public static void sendSAEventLog(String screenId, String eventId) {
        Log.d(TAG, "SaLogging - Event Logging : screenId -> " + screenId + ", eventName -> " + eventId);
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenId);
            Map<String, String> event = eventBuilder.setEventName(eventId).build();
            SamsungAnalytics.getInstance().sendLog(event);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSAEventLog1 : " + e1.getMessage());
        }
    }

    /**
     * Adds an event detail string to the event before sending it.
     */
    public static void sendSAEventLog(String screenId, String eventId, String detail) {
        Log.d(TAG, "SaLogging - Event Logging : screenId -> " + screenId + ", eventName -> " + eventId + ", detail -> " + detail);
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenId);
            Map<String, String> event = eventBuilder.setEventName(eventId).setEventDetail(detail).build();
            SamsungAnalytics.getInstance().sendLog(event);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSAEventLog2 : " + e1.getMessage());
        }
    }

    /**
     * Attaches a numeric event value. Unlike the detail variants, it writes no debug line before
     * sending.
     */
    public static void sendSAEventLog(String screenId, String eventId, long value) {
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenId);
            Map<String, String> event = eventBuilder.setEventName(eventId).setEventValue(value).build();
            SamsungAnalytics.getInstance().sendLog(event);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSAEventLog3 : " + e1.getMessage());
        }
    }

    /**
     * Sets both the detail and the numeric value on the event.
     */
    public static void sendSAEventLog(String screenId, String eventId, String detail, long value) {
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenId);
            Map<String, String> event = eventBuilder.setEventName(eventId).setEventDetail(detail).setEventValue(value).build();
            SamsungAnalytics.getInstance().sendLog(event);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSAEventLog4 : " + e1.getMessage());
        }
    }

    /**
     * Sends an exception log whose message is always the fixed text "null exception". It takes no
     * arguments, so no information about an actual exception is included.
     */
    public static void sendSAExceptionLog() {
        try {
            LogBuilders.ExceptionBuilder expeBuilder = new LogBuilders.ExceptionBuilder();
            Map<String, String> excep = expeBuilder.setMessage("null exception").build();
            SamsungAnalytics.getInstance().sendLog(excep);
        } catch (Exception ex) {
            Log.d(TAG, "SaLogging - sendSAExceptionLog : " + ex.getMessage());
        }
    }

    /**
     * Sends a setting log for a boolean value. Exceptions are caught and logged.
     */
    public static void sendSASettingLog(String key, boolean value) {
        Log.d(TAG, "SaLogging - Setting Logging : key -> " + key + ", value -> " + value);
        try {
            LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
            final Map<String, String> setting = settingBuilder.set(key, value).build();
            SamsungAnalytics.getInstance().sendLog(setting);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSASettingLog b : " + e1.getMessage());
        }
    }

    /**
     * Unlike the boolean and float variants, this one has no try block, so an exception from the
     * builder or from sendLog reaches the caller.
     */
    public static void sendSASettingLog(String key, String value) {
        LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
        final Map<String, String> setting = settingBuilder.set(key, value).build();
        SamsungAnalytics.getInstance().sendLog(setting);
    }

    /**
     * Float setting variant. Exceptions are caught and logged.
     */
    public static void sendSASettingLog(String key, float value) {
        try {
            LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
            final Map<String, String> setting = settingBuilder.set(key, value).build();
            SamsungAnalytics.getInstance().sendLog(setting);
        } catch (Exception e1) {
            Log.d(TAG, "SaLogging - sendSASettingLog f : " + e1.getMessage());
        }
    }

    /**
     * Set-valued setting variant. Like the String variant, it has no try block, so exceptions
     * propagate to the caller.
     */
    public static void sendSASettingLog(String key, Set<String> value) {
        LogBuilders.SettingBuilder settingBuilder = new LogBuilders.SettingBuilder();
        final Map<String, String> setting = settingBuilder.set(key, value).build();
        SamsungAnalytics.getInstance().sendLog(setting);
    }

    /**
     * Sends an event with the given numeric value, then a boolean setting log for the key that is
     * true only when the value equals 1. For example, 1 logs true, while 0 or 2 logs false. Both
     * calls share one try block, so if the event send throws, the setting log is skipped.
     */
    public static void sendSAEventSettingLog(String screenName, String id, String key, long value) {
        Log.d(TAG, "SaLogging - Even Setting Logging : screenId -> " + screenName + ", eventName -> " + id);
        Log.d(TAG, "SaLogging - Even Setting Logging : key -> " + key + ", value -> " + value);
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenName);
            Map<String, String> event = eventBuilder.setEventName(id).setEventValue(value).build();
            SamsungAnalytics.getInstance().sendLog(event);
            sendSASettingLog(key, (value == 1));
        } catch (Exception ex) {
            Log.d(TAG, "SaLogging - sendSAEventSettingLog : " + ex.getMessage());
        }
    }

    /**
     * Sends an event whose value is 1 for true and 0 for false, then registers the preference as
     * "ON" or "OFF". Because value is a boxed Boolean, a null value throws on unboxing at the
     * event step. The catch logs that exception, and nothing is sent or registered.
     */
    public static void sendSAEventPrefLog(String screenName, String id, String key, Boolean value) {
        Log.d(TAG, "SaLogging - Even Pref Logging : screenId -> " + screenName + ", eventName -> " + id);
        Log.d(TAG, "SaLogging - Even Pref Logging : pref -> " + key + ", value -> " + value);
        try {
            LogBuilders.EventBuilder eventBuilder = (LogBuilders.EventBuilder) new LogBuilders.EventBuilder().setScreenView(screenName);
            Map<String, String> event = eventBuilder.setEventName(id).setEventValue((value ? 1L : 0L)).build();
            SamsungAnalytics.getInstance().sendLog(event);
            sendSAPrefLog(key, value ? "ON" : "OFF");
        } catch (Exception ex) {
            Log.d(TAG, "SaLogging - sendSAEventPrefLog : " + ex.getMessage());
        }
    }

    /**
     * Registers a single key/value preference through registerSettingPref rather than sendLog. No
     * try block is used, so failures propagate to the caller.
     */
    public static void sendSAPrefLog(String key, String value) {
        LogBuilders.SettingPrefBuilder pref = new LogBuilders.SettingPrefBuilder();
        pref.addKey(key, value);
        SamsungAnalytics.getInstance().registerSettingPref(pref.build());
    }

    /**
     * Registers all pairs in one builder, matching keys and values by index. valueList needs at
     * least as many entries as keyList, or get throws. Extra values are ignored. With an empty
     * keyList, the builder is registered with no keys added.
     */
    public static void sendSAPrefLog(ArrayList<String> keyList, ArrayList<String> valueList) {
        LogBuilders.SettingPrefBuilder pref = new LogBuilders.SettingPrefBuilder();
        for (int x = 0; x < keyList.size(); x++) {
            pref.addKey(keyList.get(x), valueList.get(x));
        }
        SamsungAnalytics.getInstance().registerSettingPref(pref.build());
    }

    /**
     * Returns the event ID for the package, or null for any package the static block did not add.
     */
    public static String getEventID(String packageName) {
        return map.get(packageName);
    }

}
