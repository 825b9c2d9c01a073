/*
 * Provides static helpers for a home-screen banner widget. They build and launch intents for
 * banner clicks, with fallbacks to store pages when a target app is missing, disabled or not
 * exported. They check which packages are installed, enabled or hidden, and read device traits
 * from build fields, system properties and feature strings. They persist small state in
 * SharedPreferences and Settings tables, reset cached banners, and prune old files. No instance
 * state exists: the SUPPORT_* flags are computed once when the class loads, and every method reads
 * them or the platform directly.
 */
package com.samsung.android.mfi.utils;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.ui.core.BannerPresenter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;

public class Utils {

    /**
     * Compared against millisecond differences in deleteDrawables, so this is a duration in
     * milliseconds. For example, a file last modified 200 days ago gives a difference of about
     * 17,280,000,000, which is over this value, so it is deleted.
     */
    private static final long mSixMonths = 15778476000L;
    private static final String SAMSUNG_WIDGET_VERSION = "samsung_widget_version";
    private static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    private static final String SAMSUNG_APPS_CLASS_NAME = "com.sec.android.app.samsungapps.Main";

    public static final String HIDDEN_PACKAGE = "ssecure_hidden_apps_packages";
    public static final String SEM_FEATURE_SAMSUNG_EXPERIENCE_MOBILE_LITE = "com.samsung.feature.samsung_experience_mobile_lite";
    /**
     * These four flags are evaluated once, at class initialisation, by substring search in feature
     * strings. Later changes to those strings are not seen until the process restarts. They feed
     * getLSSAppName and isLSSPresent.
     */
    public static final boolean SUPPORT_MGS_LSS = SemCscFeature.getInstance()
            .getString("CscFeature_Common_ConfigYuva")
            .contains("mygalaxystories");
    public static final boolean SUPPORT_DLS_LSS = SemCscFeature.getInstance()
            .getString("CscFeature_Common_ConfigDynamicLockScreenPolicy")
            .contains("LockScreenStories");
    public static final boolean SUPPORT_GLOBAL_LSS = SemCscFeature.getInstance()
            .getString("CscFeature_Common_ConfigDynamicLockScreenPolicy")
            .contains("Global_LockScreen_Stories");
    public static final boolean SUPPORT_GENERIC_LSS = SemCscFeature.getInstance()
            .getString("CscFeature_Common_ConfigDynamicLockScreenPolicy")
            .contains("Generic_LockScreen_Stories");

    public static final String MFI_PACKAGE_KEY_PREF = "mfi_package_key_pref";
    public static final String MFI_SAVE_INSTALL_STATE = "mfi_save_install_state";
    public static final String DLS_APP_NAME_ACTION = "com.samsung.android.galaxywidget.LSS_BANNER_NAME";
    public static final String MGS_APP_NAME_ACTION = "com.samsung.android.yuva_feature";
    public static final int NOTIFICATION_ID = 1001;

    /**
     * Does a plain substring test on the raw setting value, not a split on separators. Any entry
     * that merely contains pkgName as text also counts. An empty or missing setting always gives
     * false.
     */
    public static boolean IsApkZipped(Context context, String pkgName) {
        String zipPackages = Settings.System.getString(context.getContentResolver(), "zipped_app_packages");
        if (!TextUtils.isEmpty(zipPackages) && zipPackages.contains(pkgName)) {
            Log.d("MFIAppWidget", "Utils - IsApkZipped: TRUE");
            return true;
        } else {
            Log.d("MFIAppWidget", "Utils - IsApkZipped: FALSE");
            return false;
        }
    }

    /**
     * Replaces the cached banner list with placeholder banners before redrawing. The widget update
     * then renders placeholders rather than data that no longer exists.
     */
    public static void appDataCleared(Context context) {
        Log.d("MFIAppWidget", "Utils - appDataCleared");
        CacheManager.saveBanners(context, BannerManager.getDummyBanners(context));
        BannerPresenter.updateAppWidget(context);
    }

    /**
     * Expects "package/class". Some known targets are first rewritten to a replacement activity
     * chosen by OS level, since isPOS picks between two component names. Returns null for null or
     * empty input; otherwise it always returns an intent with the caller extra and task flags.
     */
    public static Intent buildIntentFromComponent(String component) {
        Log.d("MFIAppWidget", "Utils - buildIntentFromComponent componentName : " + component);
        if (TextUtils.isEmpty(component)) {
            return null;
        }
        if ("com.samsung.android.app.powerplanning/com.samsung.android.app.powerplanning.ui.ReserveBatteryMode".equals(component)) {
            if (isPOS()) {
                component = "com.samsung.android.app.powerplanning/com.samsung.android.app.powerplanning.ui.SPowerPlanning";
            } else {
                component = "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity";
            }
        } else if ("com.samsung.memorysaver/com.samsung.memorysaver.ui.activities.UserFileDetailActivity".contains(component)
                || "com.samsung.memorysaver/com.samsung.memorysaver.dashboard.ui.activities.StorageBoosterActivity".contains(component)) {
            if (isPOS()) {
                component = "com.samsung.android.lool/com.samsung.android.sm.storage.StorageActivity";
            } else {
                component = "com.samsung.android.lool/com.samsung.android.sm.ui.storage.StorageActivity";
            }
        }

        // With anything other than exactly one "/" the split does not give two parts. The intent
        // is then returned with extras and flags but no component. For example, "a/b/c" splits
        // into three parts and gets no component.
        String intentPackageArr[] = component.split("/");
        Intent mIntent = new Intent();

        if (intentPackageArr.length == 2) {
            ComponentName mComponentName = new ComponentName(intentPackageArr[0], intentPackageArr[1]);
            mIntent.setComponent(mComponentName);
        }

        mIntent.putExtra("CALLER_APP", "MY_GALAXY_WIDGET");
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mIntent;
    }

    /**
     * Upper-cases the first letter after the start or after whitespace. A non-letter does not
     * clear the pending flag, so "a 1b" becomes "A 1B", and "galaxy s21" becomes "Galaxy S21".
     * Null or empty input is returned unchanged.
     */
    private static String capitalize(String str) {
        if (!TextUtils.isEmpty(str)) {
            char[] arr = str.toCharArray();
            boolean capitalizeNext = true;
            StringBuilder phrase = new StringBuilder();
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
            return phrase.toString();
        }
        return str;
    }

    /**
     * On user builds only, compares the installed versionName with the one stored in
     * Settings.Secure. A missing or different stored value triggers a full data clear and then
     * records the new version. Eng and userdebug builds skip this step entirely. Any failure,
     * including a denied secure-settings write, is only logged.
     */
    public static void checkVersionUpdate(Context context) {
        try {
            String versionName;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.samsung.android.mfi", 0);
            versionName = packageInfo.versionName;
            Log.d("MFIAppWidget", "Utils - checkVersionUpdate() versionName: " + versionName + "  versionCode: " + packageInfo.versionCode);

            if (!isDeveloper()) {
                String oldVersionName = Settings.Secure.getString(context.getContentResolver(), Utils.SAMSUNG_WIDGET_VERSION);

                if (oldVersionName == null ||
                        (oldVersionName != null && !oldVersionName.equals(versionName))) {
                    deleteAppData();
                    Settings.Secure.putString(context.getContentResolver(), Utils.SAMSUNG_WIDGET_VERSION, versionName);
                }
            }
        } catch (Exception e) {
            Log.d("MFIAppWidget", "Utils - checkVersionUpdate() Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the package-manager shell command that wipes this app's data. exec only starts the
     * process, and its exit status is not checked, so "Completed" is logged once the command has
     * been launched.
     */
    public static void deleteAppData() {
        try {
            Runtime.getRuntime().exec("pm clear com.samsung.android.mfi");
            Log.d("MFIAppWidget", "Utils - deleteAppData() Completed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes direct children of dir whose modification time is at least mSixMonths away from now.
     * The absolute value means files dated in the future by that much are also removed.
     * Subdirectories are not recursed into. A non-directory argument does nothing, and any
     * exception, such as a null child list, is logged.
     */
    public static void deleteDrawables(File dir) {
        try {
            if (dir.isDirectory()) {
                File file;
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    file = new File(dir, children[i]);
                    if (file != null) {
                        long diff = Math.abs(file.lastModified() - System.currentTimeMillis());
                        if (diff >= mSixMonths) {
                            // 6 months old delete the file
                            Log.d("MFIAppWidget", "Utils - deleteDrawables() - Path: " + children[i]);
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("MFIAppWidget", "Utils - deleteDrawables() - Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking HTTP fetch on the calling thread, so Android requires this to run off
     * the main thread. Returns null when the connection fails with an IOException or the body
     * cannot be decoded. The connection is always disconnected in finally.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap myBitmap = null;
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            myBitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return myBitmap;
    }

    /**
     * CRC32 over salesCode, capitalised model, a fixed text and salesCode again, encoded as ASCII.
     * Long.toHexString drops leading zeros, so a CRC of 0x0000abcd yields "abcd" rather than an
     * eight-character string.
     */
    public static String getCheckSum(String salesCode) {
        String myData = salesCode + getDeviceModel() + "galaxywidgetwidget" + salesCode;
        CRC32 crc32 = new CRC32();
        crc32.update(myData.getBytes(StandardCharsets.US_ASCII));
        return Long.toHexString(crc32.getValue()).toLowerCase();
    }

    public static String getCscFeatureString(String name) {
        return getCscFeatureString(name, "");
    }

    /**
     * value is returned only when reading the feature throws. Otherwise the platform result is
     * returned as is.
     */
    public static String getCscFeatureString(String name, String value) {
        try {
            return SemCscFeature.getInstance().getString(name);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Uses the default time zone and locale, with 24-hour hours (HH) and zero-padded fields.
     */
    public static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public static String getDeviceModel() {
        return capitalize(Build.MODEL);
    }

    public static String getHiddenPackages(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), HIDDEN_PACKAGE);
    }

    /**
     * Reads the same file and key written by putInstallState. Returns 0 when nothing has been
     * stored.
     */
    public static int getInstallState(Context context) {
        int mInstallState = 0;

        SharedPreferences mPreferences = context.getSharedPreferences(MFI_SAVE_INSTALL_STATE,
                Context.MODE_PRIVATE);
        if (mPreferences != null) {
            mInstallState = mPreferences.getInt(MFI_SAVE_INSTALL_STATE, 0);
        }
        return mInstallState;
    }

    /**
     * Chooses a launch intent when the package is enabled. If the package has no launcher entry, a
     * fixed fallback component is used for a few known packages. For a missing or disabled package
     * it returns a store intent: the on-device store on lite devices, else the Play Store.
     * PACKAGE_NAME is added to whatever intent results, and null is returned only when an enabled,
     * unlisted package has no launch intent.
     */
    public static Intent getIntentForStub(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = null;

        if (Utils.isPackageEnabled(context, packageName)) {
            intent = packageManager.getLaunchIntentForPackage(packageName);

            if (intent == null && "com.samsung.android.app.bikemode".equals(packageName)) {
                intent = Utils.buildIntentFromComponent("com.samsung.android.app.bikemode/com.samsung.android.app.bikemode.BMActivities.BMSplashScreen");
            } else if (intent == null && "com.samsung.android.app.powerplanning".equals(packageName)) {
                if (Utils.isPOS()) {
                    intent = Utils.buildIntentFromComponent("com.samsung.android.app.powerplanning/com.samsung.android.app.powerplanning.ui.SPowerPlanning");
                } else {
                    intent = Utils.buildIntentFromComponent("com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity");
                }
            } else if (intent == null && "com.samsung.memorysaver".equals(packageName)) {
                if (Utils.isPOS()) {
                    intent = Utils.buildIntentFromComponent("com.samsung.android.lool/com.samsung.android.sm.storage.StorageActivity");
                } else {
                    intent = Utils.buildIntentFromComponent("com.samsung.android.lool/com.samsung.android.sm.ui.storage.StorageActivity");
                }
            } else if (intent == null && "com.samsung.android.uds".equals(packageName)) {
                intent = Utils.buildIntentFromComponent("com.samsung.android.uds/com.samsung.android.uds.ui.uds.UDSActivity");
            } else if (intent != null) {
                intent.putExtra("CALLER_APP", "MY_GALAXY_WIDGET");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            if (Utils.isLiteDevice(context)) {
                intent = new Intent();
                intent.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
                intent.putExtra("directcall", true);
                intent.putExtra("CallerType", 1);
                intent.putExtra("GUID", packageName);
                // Same extras and flags as jumpToSamsungApps, but returned to the caller instead
                // of started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            } else {
                intent = Utils.getPlayStoreIntent(packageName);
            }
        }

        if (intent != null) {
            intent.putExtra("PACKAGE_NAME", packageName);
        }
        return intent;
    }

    /**
     * Looks up a per-package string stored under the package name as key. Returns null when no
     * entry exists.
     */
    public static String getKeyFromPackage(Context context, String packageName) {
        SharedPreferences mPreferences = context.getSharedPreferences(MFI_PACKAGE_KEY_PREF,
                Context.MODE_PRIVATE);
        if (mPreferences != null) {
            return mPreferences.getString(packageName, null);
        }
        return null;
    }

    /**
     * The MGS flag takes precedence over the DLS and GLOBAL flags. With only the generic flag, or
     * none, lssList stays empty and the bundled default name is returned. The default is also
     * returned when no activity matches, the label is empty, or anything throws.
     */
    public static String getLSSAppName(Context context) {
        String appName = context.getResources().getString(R.string.app_name_mygalaxystories);
        try {
            PackageManager packageManager = context.getPackageManager();
            String lssList = "";
            if (SUPPORT_MGS_LSS) {
                lssList = MGS_APP_NAME_ACTION;
            } else if (SUPPORT_DLS_LSS || SUPPORT_GLOBAL_LSS) {
                lssList = DLS_APP_NAME_ACTION;
            }


            if (packageManager != null && !lssList.isEmpty()) {
                Intent intent = new Intent(lssList);

                List<ResolveInfo> lssAppLabel = packageManager.queryIntentActivities(intent,
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                // only the first matching activity is considered
                if (lssAppLabel != null && !lssAppLabel.isEmpty()) {
                    String label = lssAppLabel.get(0).activityInfo.loadLabel(packageManager).toString();
                    if (!TextUtils.isEmpty(label)) {
                        return label;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getPackageUri(String packageName, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + resId;
    }

    public static Intent getPlayStoreIntent(String packageName) {
        Log.d("MFIAppWidget", "Utils - getPlayStoreIntent packageName : " + packageName);
        Intent playstoreIntent;
        try {
            playstoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
        } catch (android.content.ActivityNotFoundException e) {
            playstoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return playstoreIntent;
    }

    /**
     * Returns the literal "FAIL" instead of null or empty, so callers such as getCheckSum always
     * get a non-empty code.
     */
    public static String getSalseCode() {
        String salesCode = SemSystemProperties.getSalesCode();

        if (isEmpty(salesCode)) {
            return "FAIL";
        }
        return salesCode;
    }

    /**
     * Returns null when the column does not exist rather than letting getString fail on index -1.
     */
    public static String getStringFromCursor(Cursor cursor, String colunmName) {
        int index = cursor.getColumnIndex(colunmName);
        if (index < 0) {
            return null;
        }
        return cursor.getString(index);
    }

    /**
     * Same URI form as getPackageUri, with this app's package fixed.
     */
    public static Uri getUrl(int resourceId) {
        String url = ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + "com.samsung.android.mfi" + "/" + resourceId;
        return Uri.parse(url);
    }

    /**
     * Dispatches a banner click by the first non-empty extra, in this order: "activity" (with
     * "pkgname"), "parseuri", "pkgname", "androidweblink", "weblink". Otherwise it falls back to
     * "link" handled by the com.mygalaxy package, or that package's store page. Each branch that
     * launches something also records the launched intent through AgeisAnalytics.serviceLogs.
     */
    public static void handleCMSBannerClick(Context context, Intent mIntent) {
        Log.d("MFIAppWidget", "Utils - handleCMSBannerClick mIntent : " + mIntent);
        // The intent must carry extras, since getExtras() returns null otherwise. A missing DEPTH
        // extra reads as false.
        boolean isLssAvailable = mIntent.getExtras().getBoolean("DEPTH");

        if (mIntent.hasExtra("activity")
                && mIntent.getStringExtra("activity") != null
                && !mIntent.getStringExtra("activity").isEmpty()) {
            String pkg = mIntent.getStringExtra("pkgname");
            String activity = mIntent.getStringExtra("activity");

            Intent activityIntent = new Intent(Intent.ACTION_VIEW);
            activityIntent.setComponent(new ComponentName(pkg, activity));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                // Only exported activities are started. The exception thrown here is caught below,
                // so an unexported, missing or unstartable target sends the user to the package's
                // store page instead.
                if (!isActivityExported(context, activityIntent.getComponent())) {
                    throw new SecurityException("Activity not exported: " + activityIntent.getComponent());
                }
                context.startActivity(activityIntent);
                AgeisAnalytics.serviceLogs(activityIntent, isLssAvailable);
            } catch (Exception e) {
                e.printStackTrace();
                openOnPlayStore(context, pkg);
                AgeisAnalytics.serviceLogs(activityIntent, isLssAvailable);
            }
        } else if (mIntent.hasExtra("parseuri")
                && mIntent.getStringExtra("parseuri") != null
                && !mIntent.getStringExtra("parseuri").isEmpty()) {
            // A null package name makes openActivityThroughUri use its default package for the
            // store fallback.
            Utils.openActivityThroughUri(context,
                    mIntent.getStringExtra("parseuri"),
                    null);
            AgeisAnalytics.serviceLogs(mIntent, isLssAvailable);
        } else if (mIntent.hasExtra("pkgname")
                && mIntent.getStringExtra("pkgname") != null
                && !mIntent.getStringExtra("pkgname").isEmpty()) {
            String appPackageName = mIntent.getStringExtra("pkgname");
            Log.d("MFIAppWidget", "Utils - handleCMSBannerClick appPackageName : " + appPackageName);
            // if there is no package installed on redirect URL
            // then open it on playstore
            if (!Utils.isPackageInstalled(context, appPackageName)) {
                Intent pkgIntent;
                try {
                    pkgIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName));
                    pkgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pkgIntent);
                    AgeisAnalytics.serviceLogs(pkgIntent, isLssAvailable);
                } catch (android.content.ActivityNotFoundException e) {
                    pkgIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    pkgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pkgIntent);
                    AgeisAnalytics.serviceLogs(pkgIntent, isLssAvailable);
                }
            } else { // launch app from banner if app is installed
                try {
                    // getLaunchIntentForPackage can return null for an app with no launcher
                    // activity. The resulting exception is caught and the click then does nothing.
                    Intent installedAppIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                    installedAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installedAppIntent);
                    AgeisAnalytics.serviceLogs(installedAppIntent, isLssAvailable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mIntent.hasExtra("androidweblink")
                && mIntent.getStringExtra("androidweblink") != null
                && !mIntent.getStringExtra("androidweblink").isEmpty()) {
            Log.d("MFIAppWidget", "Utils - handleCMSBannerClick weblink : " + mIntent.getStringExtra("androidweblink"));
            Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mIntent.getStringExtra("androidweblink")));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
            AgeisAnalytics.serviceLogs(activityIntent, isLssAvailable);
        } else if (mIntent.hasExtra("weblink")
                && mIntent.getStringExtra("weblink") != null
                && !mIntent.getStringExtra("weblink").isEmpty()) {
            Log.d("MFIAppWidget", "Utils - handleCMSBannerClick weblink : " + mIntent.getStringExtra("weblink"));
            Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mIntent.getStringExtra("weblink")));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
            AgeisAnalytics.serviceLogs(activityIntent, isLssAvailable);
        } else {
            // Launch MyGalaxy if available
            // else launch myGalaxy PlayStore page
            if (isPackageInstalled(context, "com.mygalaxy")) {
                Intent myGalaxyIntent = new Intent(Intent.ACTION_VIEW);
                myGalaxyIntent.setData(Uri.parse(mIntent.getStringExtra("link")));
                myGalaxyIntent.setComponent(
                        new ComponentName(
                                "com.mygalaxy",
                                "com.mygalaxy.SplashScreenActivity")
                );

                myGalaxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myGalaxyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Log.d("MFIAppWidget", "Action - handleCMSBannerClick launchMyGalaxyBanner() - myGalaxyIntent: "
                        + myGalaxyIntent);
                context.startActivity(myGalaxyIntent);
                AgeisAnalytics.serviceLogs(myGalaxyIntent, isLssAvailable);
            } else {
                openMyGalaxyOnPlayStore(context, mIntent);
                AgeisAnalytics.serviceLogs(mIntent, isLssAvailable);
            }
        }
    }

    /**
     * A component that cannot be found is treated the same as one that is not exported.
     */
    private static boolean isActivityExported(Context context, ComponentName component) {
        try {
            return context.getPackageManager().getActivityInfo(component, 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only eng and userdebug build types count. Every other type, including user, returns false.
     */
    private static Boolean isDeveloper() {
        Log.d("MFIAppWidget", "Utils - isDeveloper() - BuildType: " + android.os.Build.TYPE);
        if (android.os.Build.TYPE.equals("eng")
                || android.os.Build.TYPE.equals("userdebug"))
            return true;
        return false;
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * True when any of the four feature flags computed at class load is set. The context is not
     * used.
     */
    public static boolean isLSSPresent(Context context) {
        Log.d("MFIAppWidget", "Utils - isLSSPresent : SUPPORT_MGS_LSS : " + SUPPORT_MGS_LSS + " SUPPORT_DLS_LSS: " + SUPPORT_DLS_LSS + " SUPPORT_GLOBAL_LSS: " + SUPPORT_GLOBAL_LSS + " SUPPORT_GENERIC_LSS: " + SUPPORT_GENERIC_LSS);
        return (SUPPORT_MGS_LSS || SUPPORT_DLS_LSS || SUPPORT_GLOBAL_LSS || SUPPORT_GENERIC_LSS);

    }

    public static boolean isLiteDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(SEM_FEATURE_SAMSUNG_EXPERIENCE_MOBILE_LITE);
    }

    public static boolean isNOS() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isNotificationVisible(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's posted notifications. Matching is by id
        // alone, so any tag with id NOTIFICATION_ID counts.
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == Utils.NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Only the DEFAULT and ENABLED states count as enabled; every disabled state gives false. A
     * package that is not installed is false, and the logged appState is then the initial 0.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean ret = true;
        int appState = 0;
        if (Utils.isPackageInstalled(context, packageName)) {
            PackageManager PM = context.getPackageManager();
            appState = PM.getApplicationEnabledSetting(packageName);
            if (appState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT &&
                    appState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                ret = false;
            }
        } else {
            ret = false;
        }
        Log.d("MFIAppWidget", "Utils - isPackageEnabled : " + ret +
                "  appState   " + appState);
        return ret;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("MFIAppWidget", "Utils - isPackageInstalled : " + packageName);
            return false;
        }
    }

    /**
     * The setting is a comma-separated list. Appending a comma lets the last entry match as well:
     * "com.a,com.b" becomes "com.a,com.b," and contains "com.b,". The test is still a substring
     * match, so a name that ends another entry also matches.
     */
    public static boolean isPkgHidden(Context context, String packageName) {
        String pkgNames = getHiddenPackages(context);
        pkgNames += ",";

        Log.d("MFIAppWidget", "Utils - isPkgHidden : " + pkgNames);

        if (pkgNames == null || !pkgNames.contains(packageName + ",")) return false;
        return true;
    }

    public static boolean isSubFeature(String name, String featureName) {
        String featureString = Utils.getCscFeatureString(featureName);
        return !TextUtils.isEmpty(featureString) && featureString.contains(name);
    }

    public static void jumpToSamsungApps(final Context context, String guid) {
        final Intent intnet = new Intent();
        intnet.setClassName(SAMSUNG_APPS_PACKAGE_NAME, SAMSUNG_APPS_CLASS_NAME);
        intnet.putExtra("directcall", true);
        intnet.putExtra("CallerType", 1);
        intnet.putExtra("GUID", guid);
        intnet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intnet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intnet.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Starts the store only if something resolves the explicit component, so nothing happens
        // when that store app is absent.
        if (intnet.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intnet);
            } catch (android.content.ActivityNotFoundException e) {
                Log.e("MFIAppWidget", e.toString());
            }
        }
    }

    /**
     * Opens the URI with any handler. Only when none exists does it open the web store page for
     * packageName, which defaults to com.mygalaxy when null or empty. A failure of the fallback
     * start is not caught.
     */
    public static void openActivityThroughUri(Context context, String parserUri, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            packageName = "com.mygalaxy";
        }

        Log.d("MFIAppWidget", "Utils - openActivityThroughUri : " + parserUri
                + "  of package: " + packageName);

        try {
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parserUri));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);

        } catch (android.content.ActivityNotFoundException e) { // in case application is not installed
            Intent pkgIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            pkgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pkgIntent);
        }
    }

    // open the myGalaxy PlayStore page
    public static void openMyGalaxyOnPlayStore(Context context, Intent resultIntent) {
        Log.d("MFIAppWidget", "Utils - openMyGalaxyOnPlayStore : com.mygalaxy");
        Intent myGalaxyStoreIntent;
        try {
            myGalaxyStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.mygalaxy"));
            myGalaxyStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myGalaxyStoreIntent);
        } catch (android.content.ActivityNotFoundException e) { // no store app, open the web page
            myGalaxyStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.mygalaxy"));
            myGalaxyStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myGalaxyStoreIntent);
        }
    }

    // open app on playstore if you have the app package name
    public static void openOnPlayStore(Context context, String pkg) {
        Log.d("MFIAppWidget", "Utils - openOnPlayStore : " + pkg);
        Intent pkgIntent;
        try {
            pkgIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg));
            pkgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pkgIntent);
        } catch (android.content.ActivityNotFoundException e) {
            pkgIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            pkgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pkgIntent);
        }
    }

    public static void openSamsungMallOnPlayStore(Context context) {
        Log.d("MFIAppWidget", "Utils - openSamsungMallOnPlayStore : com.samsungmall");
        Intent samsungMallPlayStoreIntent;
        try {
            samsungMallPlayStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.samsungmall"));
            samsungMallPlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(samsungMallPlayStoreIntent);
        } catch (android.content.ActivityNotFoundException e) {
            samsungMallPlayStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.samsungmall"));
            samsungMallPlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(samsungMallPlayStoreIntent);
        }
    }

    /**
     * Writes asynchronously with apply(), so getInstallState in the same process sees the value at
     * once. The write to disk may complete later.
     */
    public static void putInstallState(Context context, int state) {
        SharedPreferences mPreferences = context.getSharedPreferences(MFI_SAVE_INSTALL_STATE,
                Context.MODE_PRIVATE);
        if (mPreferences != null) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putInt(MFI_SAVE_INSTALL_STATE, state);
            mEditor.apply();
        }
    }
}
