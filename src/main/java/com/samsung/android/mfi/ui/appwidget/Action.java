/*
 * Holds the intent actions, extra keys, package names and component strings that the app widget
 * uses, along with static helpers that turn widget clicks into activity launches. launchMyGalaxy
 * receives a click intent and routes it by its TYPE extra when the MY_GALAXY_PACKAGE_NAME package
 * is installed, and by which extras are present when it is not. Banner clicks go to
 * launchMyGalaxyBanner, and feature clicks go to launchDeviceFeature. launchDeviceFeature unwraps
 * a nested Intent, picks a target or a store fallback, strips URI grant flags and refuses
 * non-exported activities of this app. The two fillIn builders write the same extra keys that
 * these launch paths read back, and every field is a static final constant, so no mutable state is
 * shared.
 */
package com.samsung.android.mfi.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.android.mfi.utils.GsimLogging;
import com.samsung.android.mfi.utils.SaLogging;
import com.samsung.android.mfi.utils.Utils;

/**
 * All members are static, so callers use the constants and helpers without creating an instance.
 */
public class Action {
	public static final String INTENT_ACTION_WALLPAPER_CHANGED = "com.sec.android.intent.action.WALLPAPER_CHANGED";
	public static final boolean WALLPAPER_EXTRACTOR = false;
	public static final String INTENT_ACTION_COLOR_EXTRACTED = "com.samsung.android.mfi.ACTION_COLOR_EXTRACTED";
	public static final String UPDATE_DEVICE_FEATURE = "com.samsung.android.yuva_feature.update_data";	
	public static final String LOCALE_CHANGED = "com.samsung.android.yuva_feature.extra_locale_changed";
	public static final String DEVICE_FEATURE_FETCHED = "feature_app_fetched";
	public static final String DEVICE_FEATURE_STATUS_ONOFF = "com.samsung.android.yuva_feature.device_feature_status_onoff";
	public static final String LAUNCH_DEVICE_FEATURE = "com.samsung.android.mfi.ACTION_LAUNCH_DEVICE_FEATURE";
	public static final String MY_GALAXY_SERVICE_FETCHED = "com.mygalaxy.widget.SERVICE_FETCHED";
	public static final String EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";	
	public static final String DEVICE_PACKAGE_CHANGE = "package_changed";
	public static final String APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
	public static final String LAUNCH_MY_GALAXY_BANNER = "com.mygalaxy.widget.CLICK_BANNER";
	public static final String LAUNCH_MY_GALAXY_VIEW_ALL = "com.mygalaxy.widget.CLICK_VIEW_ALL";
	public static final String LAUNCH_MY_GALAXY_NOTI = "com.mygalaxy.widget.NOTI";
	public static final String UPDATE_WIDGET = "com.samsung.android.mfi.ACTION_UPDATE_WIDGET";
	public static final String LAUNCH_MY_GALAXY_SERVICE = "com.mygalaxy.widget.CLICK_SERVICE";
	public static final String MY_GALAXY_BANNER_FETCHED = "com.mygalaxy.widget.BANNER_FETCHED";
	public static final String EXTRA_VIEW_CLICKED = "view_clicked";
	public static final String SERVICE_FEATURE_POSITION = "EXTRA_SERVICE_FEATURE_POSITION";
	public static final String SMART_FEATURE_POSITION = "EXTRA_SMART_FEATURE_POSITION";
	public static final String EXTRA_LAUNCH_SUB_FEATURE_INTENT = "EXTRA_LAUNCH_SUB_FEATURE_INTENT";
	public static final String APPWIDGET_SINGLE_INSTANCE = "com.sec.launcher.action.APPWIDGET_SINGLE_INSTANCE";
	public static final int ITEMS_CLICK_REQUEST_CODE = 53;
	public static final String NAVIGATE_BANNER = "com.samsung.android.mfi.navigate_banner";
    public static final String NAVIGATE_BANNER_LEFT = "com.samsung.android.mfi.navigate_banner_left";
    public static final String NAVIGATE_BANNER_RIGHT = "com.samsung.android.mfi.navigate_banner_right";
    public static final String APP_TITLE = "APP_TITLE";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String SAMSUNG_WIDGET = "com.samsung.android.mfi";
	/**
	 * These three keys and the bind action are private because only addWidgetToHomeScreen uses
	 * them to fill the launcher broadcast.
	 */
	private static final String EXTRA_COMPONENT = "componentName";
	private static final String EXTRA_SPAN_X = "spanX";
	private static final String EXTRA_SPAN_Y = "spanY";
	private static final String ACTION_BIND_WIDGET = "com.sec.android.launcher.action.BIND_WIDGET";
	public static final String ACTION_SSECURE_UPDATE = "com.samsung.applock.intent.action.SSECURE_UPDATE";
	public static final String APPLOCK_ENABLE_CHANGED = "com.samsung.applock.intent.action.APPLOCK_ENABLE_CHANGED";
	public static final String SPOWER_PLANNING_PACKAGE = "com.samsung.android.app.powerplanning";
	public static final String MEMORY_SAVER_PACKAGE = "com.samsung.memorysaver";
	public static final String MY_GALAXY_PACKAGE_NAME = "com.mygalaxy";
	public static final String MY_GALAXY_SERVICE_COLLECTION_ID = "CollectionId";
	public static final String UDS_PACKAGE = "com.samsung.android.uds";
	public static final String USB_BACKUP_PACKAGE = "com.sec.android.autobackup";
	public static final String SPROTECT_PACKAGE = "com.samsung.android.app.sprotect";
	public static final String SMART_GLOW_PACKAGE = "com.samsung.android.smartglow";
	public static final String SAMSUNG_MALL_PACKAGE = "com.samsungmall";
	public static final String WALK_MODE_PACKAGE = "com.samsung.swalk";
	public static final String MYGALAXY_STORIES_PACKAGE = "com.samsung.android.keyguardmgsupdator";
	public static final String BIKE_MODE_PACKAGE = "com.samsung.android.app.bikemode";
	/**
	 * Component strings use the package/class form, where the text before the slash is the package
	 * and the text after it is the class.
	 */
	public static final String POWER_PLANNING_COMPONENT_NAME_OLD = "com.samsung.android.app.powerplanning/com.samsung.android.app.powerplanning.ui.ReserveBatteryMode";
	public static final String POWER_PLANNING_COMPONENT_NAME_POS = "com.samsung.android.app.powerplanning/com.samsung.android.app.powerplanning.ui.SPowerPlanning";
    public static final String POWER_PLANNING_COMPONENT_NAME_NEW = "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity";
    public static final String MEMORY_SAVER_COMPONENT_NAME_OLD = "com.samsung.memorysaver/com.samsung.memorysaver.ui.activities.UserFileDetailActivity";
    public static final String MEMORY_SAVER_COMPONENT_NAME_OLD_REFACT = "com.samsung.memorysaver/com.samsung.memorysaver.dashboard.ui.activities.StorageBoosterActivity";
    public static final String MEMORY_SAVER_COMPONENT_NAME_NEW = "com.samsung.android.lool/com.samsung.android.sm.ui.storage.StorageActivity";
    public static final String MEMORY_SAVER_COMPONENT_NAME_NEW_POS = "com.samsung.android.lool/com.samsung.android.sm.storage.StorageActivity";
	public static final String UDS_COMPONENT_NAME = "com.samsung.android.uds/com.samsung.android.uds.ui.uds.UDSActivity";
	public static final String S_SECURE_COMPONENT_NAME = "com.samsung.android.app.sprotect/com.samsung.android.app.sprotect.dashboard.DashBoard";
	public static final String SMART_GLOW_COMPONENT_NAME = "com.samsung.android.smartglow/com.samsung.android.smartglow.ui.activity.SmartGlowActivity";
	public static final String SAMSUNG_MALLCOMPONENT_NAME = "com.samsungmall/com.sec.android.app.esd.homepage.SplashScreen";
	public static final String MY_GALAXYCOMPONENT_NAME = "com.mygalaxy/com.mygalaxy.SplashScreenActivity";
	public static final String BIKE_MODE_COMPONENT_NAME = "com.samsung.android.app.bikemode/com.samsung.android.app.bikemode.BMActivities.BMSplashScreen";
	public static final String MYGALAXY_STORIES_COMPONENT_NAME_O_OS = "com.samsung.android.keyguardmgsupdator/com.samsung.android.keyguardmgsupdator.ui.MGSFlashActivity";
	public static final String MYGALAXY_STORIES_COMPONENT_NAME = "com.samsung.android.keyguardmgsupdator/com.samsung.android.keyguardmgsupdator.ui.KeyguardMGSPreviewActivity";
	public static final String MYGALAXY_STORIES_PACKAGE_P_OS = "com.samsung.android.dynamiclock";
	public static final String MYGALAXY_STORIES_COMPONENT_NAME_P_OS = "com.samsung.android.dynamiclock/com.samsung.android.dynamiclock.presentation.settings.FlashActivity";
	public static final String SAMSUNG_MEMBERS = "com.samsung.android.voc";
	/**
	 * A leading dot after the slash is the short form for a class inside the named package.
	 */
	public static final String SAMSUNG_MEMBERS_COMPONENT_NAME = "com.samsung.android.voc/.LauncherActivity";
	public static final String SETTINGS_MEMORYSAVER_ZIP_PACKAGES_KEY = "zipped_app_packages";
	public static final int MODE_ENABLING = 2;
	public static final int MODE_ENABLED = 3;
	public static final int MODE_DISABLING = 4;
	public static final int MODE_DISABLED = 5;
	public static final String ACTION_ENABLE_WIDGET = "com.samsung.android.mfi.ACTION_ENABLE_WIDGET";
	public static final String ACTION_DISABLE_NOTIFICATION = "com.samsung.android.mfi.ACTION_DISABLE_NOTIFICATION";

	/**
	 * add widget to home screen intent for adding widget on homescreen on Samsung device only for MFIAppWidget
	 * 
	 * @return void
	 */
	public static void addWidgetToHomeScreen(Context context) {
        Log.d("MFIAppWidget", "Action - addWidgetToHomeScreen()");
        // setPackage limits delivery to the launcher package, so no other installed app receives
        // this broadcast.
        Intent launch = new Intent(ACTION_BIND_WIDGET);
        // Builds the flattened package/class form, which ends in
        // com.samsung.android.mfi.ui.appwidget.MFIAppWidget because that class is in this package.
        String componentName = context.getPackageName() + "/" + MFIAppWidget.class.getName();
        launch.setPackage("com.sec.android.app.launcher");
        launch.putExtra(EXTRA_COMPONENT, componentName);
        launch.putExtra(EXTRA_SPAN_X, 5);
        launch.putExtra(EXTRA_SPAN_Y, 2);
        // sendBroadcast returns nothing, so this method cannot tell whether the widget was placed;
        // isWidetAddedToHomeScreen is the way to check afterwards.
        context.sendBroadcast(launch);
    }


	/*
	* Check if widget is added on home screen
	*
	* @param context
	* @return boolean
	*/
	public static boolean isWidetAddedToHomeScreen(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Returns the ids of every bound instance of this provider, and the array is empty when
		// none exist.
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MFIAppWidget.class));
		Log.e("MFIAppWidget", "Action - isWidetAddedToHomeScreen() - ids.length: " + ids.length);
		// Any instance counts. For example, two widgets on the home screen give a length of 2 and
		// a result of true, while none give 0 and false.
		if (ids.length > 0) {
			return true;
		} else {
			return false;
		}
	}
	

	/*
	 * method to launch device Features
	 */
	public static void launchDeviceFeature(Context context, Intent intent) {
		Log.d("MFIAppWidget", "Action - launchDeviceFeature() - intent: " + intent);
		// The intent must be non-null, because hasExtra is called on it directly; without the
		// nested-intent extra the method does nothing.
		if (intent.hasExtra(Action.EXTRA_LAUNCH_SUB_FEATURE_INTENT)) {
					// The package name drives the enabled and installed checks and the store
					// fallbacks, and it is null when the caller did not set PACKAGE_NAME.
					String packageName = intent.getStringExtra(Action.PACKAGE_NAME);
					Intent myIntent = intent.getParcelableExtra(Action.EXTRA_LAUNCH_SUB_FEATURE_INTENT);
					// Analytics is recorded before any branch runs, so a click is logged even when
					// it ends in a store page or a refused launch.
					AgeisAnalytics.deviceFeatureLogs(intent, false);
					// Branches are tried in order and the first match wins. Matching uses a
					// substring of the nested intent's toString, which includes its package and
					// component, and this branch also requires the named package to be enabled.
					if (myIntent != null && myIntent.toString().contains(Action.MY_GALAXY_PACKAGE_NAME)
							&& Utils.isPackageEnabled(context, packageName)) {

						myIntent = intent.getParcelableExtra(Action.EXTRA_LAUNCH_SUB_FEATURE_INTENT);
						// The component is replaced with a fixed splash activity, whatever
						// component the nested intent carried.
						myIntent.setComponent(new ComponentName(MY_GALAXY_PACKAGE_NAME,
								"com.mygalaxy.SplashScreenActivity"));
						// Grant flags are cleared before each launch, so the started activity gets
						// no URI permissions through this intent.
						clearUriGrantFlags(myIntent);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(myIntent);

					} else if (myIntent != null && myIntent.toString().contains(Action.SAMSUNG_MEMBERS)
							&& Utils.isPackageEnabled(context, packageName)) {

						myIntent = intent.getParcelableExtra(Action.EXTRA_LAUNCH_SUB_FEATURE_INTENT);
						myIntent.setComponent(new ComponentName(SAMSUNG_MEMBERS,
								SAMSUNG_MEMBERS + ".LauncherActivity"));
						clearUriGrantFlags(myIntent);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(myIntent);
						
					} else if (myIntent != null && myIntent.toString().contains(Action.SAMSUNG_MALLCOMPONENT_NAME)) {

						boolean mIsEnabled = true;
						try {
							// getApplicationInfo throws when the package is not installed, and the
							// catch then opens the store page and returns without launching.
							ApplicationInfo info = context.getPackageManager()
									.getApplicationInfo(SAMSUNG_MALL_PACKAGE, 0);
							mIsEnabled = info.enabled;
						} catch (Exception e) {
							Log.e("MFIAppWidget", "Action - error: " + e.getMessage());
							Utils.openSamsungMallOnPlayStore(context);
							mIsEnabled = false;
							return;
						}
						if (!mIsEnabled) {
							Utils.openSamsungMallOnPlayStore(context);
						} else if (targetsPrivateComponent(context, myIntent)) {
							Log.e("MFIAppWidget", "Action - launchDeviceFeature() - target not exported");
						} else {
							clearUriGrantFlags(myIntent);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								context.startActivity(myIntent);
							} catch (Exception e) {
								Log.e("MFIAppWidget", "Action - error: " + e.getMessage());
								e.printStackTrace();
							}
						}
					
					} else {
						
						clearUriGrantFlags(myIntent);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// On a lite device with the package missing, the app store page replaces
						// the launch, although the flags above have already been changed on the
						// intent.
						if (Utils.isLiteDevice(context) && !Utils.isPackageInstalled(context, packageName)) {
							Utils.jumpToSamsungApps(context, packageName);
						} else if (targetsPrivateComponent(context, myIntent)) {
							Log.e("MFIAppWidget", "Action - launchDeviceFeature() - target not exported");
						} else {
							try {
								// If startActivity throws, for example because no activity
								// matches, the store page for packageName is opened instead.
								context.startActivity(myIntent);
							} catch (Exception e) {
								Log.e("MFIAppWidget", "Action - error: " + e.getMessage());
								Utils.openOnPlayStore(context, packageName);
								e.printStackTrace();
							}
						}
					}
		}

	}

	/**
	 * The mask removes only the four grant bits and keeps the rest. For example, NEW_TASK plus
	 * READ_URI becomes NEW_TASK, because setFlags replaces the whole flag value with the masked
	 * result.
	 */
	private static void clearUriGrantFlags(Intent target) {
		target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
	}

	/**
	 * Returns true only when the target resolves to an activity in this app's own package that is
	 * not exported, or whose info cannot be found. Unresolvable intents and other packages return
	 * false and are left to startActivity.
	 */
	private static boolean targetsPrivateComponent(Context context, Intent target) {
		PackageManager pm = context.getPackageManager();
		// resolveActivity uses the explicit component if one is set, and otherwise the best
		// matching activity, and it gives null when nothing matches.
		ComponentName component = target.resolveActivity(pm);
		if (component == null || !context.getPackageName().equals(component.getPackageName())) {
			return false;
		}
		try {
			ActivityInfo info = pm.getActivityInfo(component, 0);
			return !info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}


/**
 * Launch MyGalaxy App or the feature, banner or store page given by the intent
 * 
 * @param context
 *            , intent from listener
 * @return void
 */
	public static void launchMyGalaxy(final Context context, final Intent intent) {
		Log.d("MFIAppWidget", "Action - launchMyGalaxy() - intent: " + intent);
		// When the package is installed, TYPE selects the path and defaults to 0. For example, 1
		// opens the banner, 2 goes to handleCMSBannerClick, and a missing TYPE gives 0, which
		// opens the store page.
		if (intent != null && Utils.isPackageInstalled(context, MY_GALAXY_PACKAGE_NAME)) {
			int type = intent.getIntExtra("TYPE", 0);
			Log.d("MFIAppWidget", "Action - launchMyGalaxy() - TYPE: " + type);
			switch (type) {
				case 1: {
					launchMyGalaxyBanner(context, intent);
					break;
				}
				case 2: {
					Utils.handleCMSBannerClick(context, intent);
					break;
				}
				default:
					Utils.openMyGalaxyOnPlayStore(context, intent);
					AgeisAnalytics.serviceLogs(intent, false);
					break;
			}
		} else {
			// When the package is not installed or the intent is null, the extras decide. A nested
			// feature intent is checked first, then a pkgname or weblink key, and anything else,
			// including a null intent, goes to the store helper.
			if (intent != null && intent.hasExtra(EXTRA_LAUNCH_SUB_FEATURE_INTENT)) {
				Action.launchDeviceFeature(context, intent); // for feature
			} else if (intent != null && (intent.hasExtra("pkgname") || (intent.hasExtra("weblink")))) {
				Utils.handleCMSBannerClick(context, intent);
			} else {
				Utils.openMyGalaxyOnPlayStore(context, intent);
				AgeisAnalytics.serviceLogs(intent, false);
			}
		}
	}


	/**
	 * Launch MyGalaxy banner on Banner click
	 * 
	 * @param context
	 * @return void
	 */
	public static void launchMyGalaxyBanner(Context context, Intent intent) {
		Log.d("MFIAppWidget", "Action - launchMyGalaxyBanner()");
		// Both usage logs are written before branching, so every call is counted even if the
		// launch later fails.
		GsimLogging.insertLog(context, "1013");
		SaLogging.sendSAEventLog("101", "1013");
		try {
			// A deep link is built only when collectionId is present and non-null;
			// fillInMyGalaxyServerIntent never sets that key, so its intents fall through to the
			// later branches.
			if (intent.hasExtra("collectionId") && intent.getStringExtra("collectionId") != null) {
				Uri.Builder uri = new Uri.Builder();
				uri.scheme("mygalaxy").authority("widget")
						.appendQueryParameter("type", intent.getStringExtra("campaignType"))
						.appendQueryParameter(MY_GALAXY_SERVICE_COLLECTION_ID, intent.getStringExtra("collectionId"))
						.appendQueryParameter("CampaignId", intent.getStringExtra("campaignId"));
				Intent myGalaxyIntent = new Intent(Intent.ACTION_VIEW);
				myGalaxyIntent.setData(Uri.parse(uri.build().toString()));
				// The deep link is always sent to the fixed splash activity rather than resolved
				// by its URI, and the new-task flag is needed because the context may not be an
				// activity.
				myGalaxyIntent.setComponent(new ComponentName(MY_GALAXY_PACKAGE_NAME,
						"com.mygalaxy.SplashScreenActivity"));
				myGalaxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myGalaxyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.d("MFIAppWidget", "abcdef Action - launchMyGalaxyBanner() - myGalaxyIntent: "
						+ myGalaxyIntent);
				context.startActivity(myGalaxyIntent);
				AgeisAnalytics.serviceLogs(intent, false);
			} else if (intent.hasExtra(EXTRA_LAUNCH_SUB_FEATURE_INTENT)) {
				Action.launchDeviceFeature(context, intent); // for feature
			} else {
				// Banners without a collection id, such as those from the server builder, are
				// handed to handleCMSBannerClick using their weblink or pkgname extras.
				Log.d("MFIAppWidget", "abcdef Action - launchMyGalaxyBanner() - myGalaxyIntent: "
						+ intent.getStringExtra("weblink"));
				Utils.handleCMSBannerClick(context, intent);
				AgeisAnalytics.serviceLogs(intent, false);
			}
		} catch (Exception e) {
			Log.e("MFIAppWidget", "Action - launchMyGalaxyBanner() - error: " + e.getMessage());
		}
	}


	/**
	 * create MyGalaxy services banner intent, will be used when redirecting to
	 * MyGalaxy app
	 * 
	 * @param collectionId
	 * @param campaignType
	 * @param campaignId
	 * @param title
	 * @param url
	 * @return Intent
	 */
	public static Intent fillInMyGalaxyBannerIntent(String collectionId, String campaignType,
			String campaignId, String title,
			String url) {
		// The package and action are fixed, and collectionId, campaignType and campaignId are the
		// keys that launchMyGalaxyBanner reads to build its deep link.
		Intent fillIn = new Intent();
		fillIn.setPackage(MY_GALAXY_PACKAGE_NAME);
		fillIn.setAction(Action.LAUNCH_MY_GALAXY_BANNER);
        fillIn.putExtra("campaignType", campaignType);
		fillIn.putExtra("collectionId", collectionId);		
		fillIn.putExtra("campaignId", campaignId);
		fillIn.putExtra("imageUrl", url);
		fillIn.putExtra("campaignTitle", title);
		return fillIn;
	}


	/**
	 * fellInIntenrt for Samsung server
	 * pkgname  weblink  androidweblink
	 * @param collectionId
	 * @param link
	 * @param campaignType
	 * @param title
	 * @param url
	 * @param pkgname
	 * @param weblink
	 * @param androidWeblink
	 * @param activity
	 * @param parseuri
	 * @return
	 */
	public static Intent fillInMyGalaxyServerIntent(
			String collectionId,
			String link,
			String campaignType,
			String title,
			String url,
			String pkgname,
			String weblink,
			String androidWeblink,
			String activity,
			String parseuri) {
		// Builds the same package and action as the banner builder but with a different set of
		// extras.
		Intent fillIn = new Intent();
		fillIn.setPackage(MY_GALAXY_PACKAGE_NAME);
		fillIn.setAction(Action.LAUNCH_MY_GALAXY_BANNER);
        fillIn.putExtra("link", link);
		// The collectionId argument is stored under campaignId, and no collectionId key is
		// written.
		fillIn.putExtra("campaignId", collectionId);
		fillIn.putExtra("imageUrl", url);
		fillIn.putExtra("campaignTitle", title);
		fillIn.putExtra("campaignType", campaignType);
		// Each putExtra adds its key even when the value is null, so an intent from this method
		// always passes the pkgname-or-weblink test in launchMyGalaxy.
		fillIn.putExtra("weblink", weblink);
		fillIn.putExtra("pkgname", pkgname);
		fillIn.putExtra("androidweblink", androidWeblink);
		fillIn.putExtra("activity",activity);
		fillIn.putExtra("parseuri",parseuri);
		return fillIn;
	}

}
