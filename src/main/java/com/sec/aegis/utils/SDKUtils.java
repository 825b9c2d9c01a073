/*
 * Gathers device, network, telephony, package and battery facts as strings or simple values. It
 * reads and writes identifiers through the shared SdkPreferences instance. The device ID is filled
 * from ANDROID_ID when the stored value is empty. The session ID must be written by
 * createNewSessionID before getSessionID can return it. isBatteryAvailable combines the remote
 * config from ConfigController with the sticky battery broadcast, and many lookups fall back to an
 * empty string, zero, null or false when a service or package lookup fails.
 */
package com.sec.aegis.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.database.SdkPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SDKUtils {
    private static final String TAG = SDKUtils.class.getSimpleName();
    private static String keyValue = "KEY_VALUE_PLACEHOLDER";

    public static String getDeviceModelNumber() {
        return Build.MODEL;
    }

    public static String getDeviceBuildVersion() {
        return Build.FINGERPRINT;
    }

    public static String getDeviceBrandName() {
        // Returns the manufacturer with its first letter upper-cased through capitalize.
        String brand = Build.MANUFACTURER;
        if(brand.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return capitalize(brand);
        }
        return null;
    }

    /**
     * Caches the ID: an empty stored value is replaced with ANDROID_ID and saved, so later calls
     * return the stored value.
     */
    public static String getDeviceID(Context context) {
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        String uuid = sdkPreferences.getUniqueId();
        if (uuid.isEmpty()) {
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sdkPreferences.setUniqueId(uuid);
        }
        return uuid;
    }

    public static Integer getDeviceOSAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only Wi-Fi and mobile are named. Any other active network type, or no active network at all,
     * is reported as NETWORK_NONE.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null != conMgr) {
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (null != networkInfo) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.NETWORK_WIFI.getName();
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NetworkType.NETWORK_MOBILE.getName();
                }
            }
        }
        return NetworkType.NETWORK_NONE.getName();
    }

    /**
     * Reads the VM's http.agent system property.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Real metrics include the system bars. The result is width, then height, in pixels for the
     * current orientation, for example "1080X2400".
     */
    public static String getDeviceScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return Integer.toString(displayMetrics.widthPixels) +
                "X" + Integer.toString(displayMetrics.heightPixels);
    }

    /**
     * Keeps only packages that have a launch intent, meaning the launcher can start them, and
     * returns their package names.
     */
    public static List<String> getInstalledApps(Context context) {
        List<String> allInstalledApps = new ArrayList<>();
        final PackageManager installedPackageManager = context.getPackageManager();
        List<ApplicationInfo> packages = installedPackageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                allInstalledApps.add(packageInfo.packageName);
            }
        }
        return allInstalledApps;
    }

    /**
     * Returns an empty string unless READ_PHONE_STATE is granted and a value is read. From API 23
     * on, slot 1 is passed to getDeviceId(slot) only on two-phone devices, and any other slot is
     * passed straight through. Before API 23, only slot 0 is served, through the single-slot call.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEINumber(Context context, int simSlot) {
        String imeiNo = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    if (simSlot == 1) {
                        int phoneCount = telephonyManager.getPhoneCount();
                        // the second slot is only read on dual-SIM devices
                        if (phoneCount == 2) {
                            imeiNo = telephonyManager.getDeviceId(simSlot);
                        }
                    } else {
                        imeiNo = telephonyManager.getDeviceId(simSlot);
                    }
                }
            }

        } else if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_PHONE_STATE)) {

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && simSlot == 0) {
                imeiNo = telephonyManager.getDeviceId();
            }

        }
        return imeiNo;
    }

    /**
     * Total memory is divided by 1048576 with integer division: 3,900,000,000 bytes gives 3719, so
     * the result is "3719 MB".
     */
    public static String getDeviceRAM(Context context) {
        StringBuffer mData = new StringBuffer();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo
                = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return  mData.append(memoryInfo.totalMem / 1048576L).append(" MB").toString();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when no telephony service is available.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    /**
     * The operator string is the MCC followed by the MNC, so "310260" gives "310" here and "260"
     * from getDeviceMnc. An empty or unavailable operator gives "".
     */
    public static String getDeviceMcc(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                return networkOperator.substring(0, 3);
            }
        }
        return "";
    }

    /**
     * Takes everything after the three-digit MCC, so both two-digit and three-digit MNCs are
     * returned whole.
     */
    public static String getDeviceMnc(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                return networkOperator.substring(3);
            }
        }
        return "";
    }

    /**
     * Each call replaces the stored session ID with a fresh random UUID.
     */
    public static void createNewSessionID(Context context) {
        String sessionID = UUID.randomUUID().toString();
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        sdkPreferences.setSessionId(sessionID);
    }

    public static String getSessionID(Context context) {
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        return sdkPreferences.getSessionId();
    }

    /**
     * Apps with the system flag count as non-deletable preloads. Otherwise, an empty or null
     * installer package means a deletable preload, and a named installer means a download. Returns
     * null if the app's own package cannot be found.
     */
    public static AppType getAppInstallType(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        AppType appType = null;
        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            ApplicationInfo appInfo = pInfo.applicationInfo;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appType = AppType.PRELOAD_NON_DELETABLE;
            } else {
                String installer = pm.getInstallerPackageName(pInfo.packageName);
                if (TextUtils.isEmpty(installer))
                    appType = AppType.PRELOAD_DELETABLE;
                else
                    appType = AppType.DOWNLOAD;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printStacktrace(e);
        }
        return appType;
    }

    public static String getAegisSDKVersionCode() {
        return Integer.toString(Build.VERSION_CODES.BASE);
    }

    public static String getAegisSDKVersionName() {
        return "1.6";
    }

    /**
     * Falls back to an empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException nfe) {
            versionName = "";
            AppLogger.printStacktrace(nfe);

        }
        return versionName;
    }

    /**
     * Reads the int versionCode and falls back to 0 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int appVersion;
        try {
            appVersion =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printStacktrace(e);
            appVersion = 0;
        }
        return appVersion;
    }

    /**
     * Reports root when any of five fixed su binary paths exists, stopping at the first one found.
     */
    public static boolean isRooted() {
        String[] paths = {"/sbin/su", "/vendor/bin/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a loaded config with an sdk section; otherwise it returns false. The threshold comes
     * from onBatteryLow and defaults to 10 when that value is not an integer or is "-1". With a
     * threshold of 20, a 12% battery gives false when not charging but true when charging, because
     * the charging rule needs only 5%.
     */
    public static boolean isBatteryAvailable(final Context context) {
        boolean isBatteryAvailable = false;
        GetConfigBean configResponse = ConfigController.getInstance(context).getConfig();
        if (configResponse != null && configResponse.getSdk() != null) {
            int batteryThreshold = SDKUtils.isNumeric(configResponse.getSdk().getOnBatteryLow());
            if (batteryThreshold == -1) {
                batteryThreshold = 10;
            }
            // The cast truncates, so 19.6% counts as 19.
            int batteryPercentage = (int) SDKUtils.getBatteryPercentage(context);

            if (batteryPercentage >= batteryThreshold) {
                isBatteryAvailable = true;
            }
            // a charging device counts as available above a minimal level
            if (batteryPercentage >= 5 && IsDeviceCharging(context)) {
                isBatteryAvailable = true;
            }
        }
        return isBatteryAvailable;
    }

    /**
     * A null receiver returns the last sticky battery broadcast without registering anything. The
     * FULL status counts as charging too.
     */
    private static boolean IsDeviceCharging(final Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * The percentage is level divided by scale, times 100; level 45 with scale 100 gives 45.0.
     */
    private static double getBatteryPercentage(final Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        return (level / (double) scale) * 100.0;
    }


    /**
     * Parses a decimal int and returns -1 for null or non-numeric text, so a literal "-1" cannot
     * be told apart from a failure.
     */
    public static int isNumeric(final String number) {
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException | NullPointerException ne) {
            value = -1;
            AppLogger.printStacktrace(ne);
        }
        return value;
    }

    /**
     * The staging flag in preferences selects between the two base URLs, and both end in a slash.
     */
    public static String getAegisServerURL(final SdkPreferences sdkPreferences) {
        String serverURL;
        if (sdkPreferences.isEnableStaging()) {
            serverURL = "http://api-stg.sdk-server.example/";
        } else {
            serverURL = "https://api.sdk-server.example/";
        }
        return serverURL;
    }

    /**
     * Returns true only when a non-null context yields an active network that reports itself
     * connected. Every other path, including an exception, gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {

        try {
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnected()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printStacktrace(e);
            return false;
        }
        return false;
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased, so "xyz"
     * becomes "Xyz", and text that already starts upper-case is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Install origin reported by getAppInstallType.
     */
    public enum AppType {
        PRELOAD_NON_DELETABLE,
        PRELOAD_DELETABLE,
        DOWNLOAD
    }

    private SDKUtils() {
        /*Utility class*/
    }
}
