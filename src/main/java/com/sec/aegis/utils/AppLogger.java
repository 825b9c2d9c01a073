/*
 * Forwards log calls to android.util.Log at the verbose, info, warn, error and debug levels, and
 * also prints stack traces. The same constant flag gates every method. Each Log tag is the fixed
 * prefix joined to the caller's tag, so a tag of "Auth" appears as "AEGIS-SDK-Auth". While the
 * flag is false, every method returns without producing output.
 */
package com.sec.aegis.utils;

import android.util.Log;

public class AppLogger {
    /**
     * Prefix placed in front of every caller tag, so all SDK output can be filtered by one shared
     * tag start.
     */
    private final static String APPTAG = "AEGIS-SDK-";
    /**
     * Single switch for all output in this class; while false, no method here logs or prints
     * anything.
     */
    private final static boolean logStatus = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private AppLogger() {
        /* Utility class*/
    }

    public static void verbose(String appTag, String message) {
        if (logStatus)
            Log.v(APPTAG + appTag, message);
    }

    public static void verbose(String appTag, String message, Throwable throwable) {
        if (logStatus)
            Log.v(APPTAG + appTag, message, throwable);
    }

    public static void info(String appTag, String message) {
        if (logStatus)
            Log.i(APPTAG + appTag, message);
    }

    public static void info(String appTag, String message, Throwable throwable) {
        if (logStatus)
            Log.i(APPTAG + appTag, message, throwable);
    }

    public static void warn(String appTag, String message) {
        if (logStatus)
            Log.w(APPTAG + appTag, message);
    }

    public static void warn(String appTag, String message, Throwable throwable) {
        if (logStatus)
            Log.w(APPTAG + appTag, message, throwable);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void warn(String appTag, Throwable throwable) {
        if (logStatus)
            Log.w(APPTAG + appTag, throwable);
    }

    public static void error(String appTag, String message) {
        if (logStatus)
            Log.e(APPTAG + appTag, message);
    }

    public static void error(String appTag, String message, Throwable throwable) {
        if (logStatus)
            Log.e(APPTAG + appTag, message, throwable);
    }

    public static void debug(String appTag, String message) {
        if (logStatus)
            Log.d(APPTAG + appTag, message);
    }

    public static void debug(String appTag, String message, Throwable throwable) {
        if (logStatus)
            Log.d(APPTAG + appTag, message, throwable);
    }

    /**
     * Prints to standard error through printStackTrace rather than through Log, so the prefixed
     * tag does not apply here.
     */
    public static void printStacktrace(Exception e) {
        if (logStatus)
            e.printStackTrace();
    }

    public static void printStacktrace(Throwable t) {
        if (logStatus)
            t.printStackTrace();
    }

}
