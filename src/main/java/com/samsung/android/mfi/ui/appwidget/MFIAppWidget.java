/*
 * Drives the home-screen widget: it builds the root layout, wires its buttons and banner flipper,
 * and handles the broadcasts that refresh or move it. onUpdate, also reached from custom update
 * actions in onReceive, rebuilds every widget instance and binds the flipper to BannerService
 * through a per-widget adapter intent and a broadcast click template. Data-change broadcasts only
 * call notifyAppWidgetViewDataChanged, so the service's factory reloads its list. Left and right
 * taps flip the view with a partial update and track a static position counter to report which
 * banner is shown. onEnabled and onDisabled report the widget's state and broadcast it to another
 * package.
 */
package com.samsung.android.mfi.ui.appwidget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.repository.InternalStorage;
import com.samsung.android.mfi.repository.domain.BannerItem;
import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.android.mfi.utils.GsimLogging;
import com.samsung.android.mfi.utils.SaLogging;
import com.samsung.android.mfi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MFIAppWidget extends AppWidgetProvider {

	/**
	 * Names of objects in InternalStorage. The banner, feature and service entries are deleted
	 * once after the first boot completion, and the firstboot entry records that this has been
	 * done.
	 */
	private static final String KEY_BANNERS = "banners";
	private static final String KEY_FEATURES = "features";
	private static final String KEY_SERVICES = "services";
	private static final String KEY_FIRST_BOOT = "firstboot";
	public static final String TAG = "MFIAppWidget";
	
	public static boolean FIRST_TIME_USE = true;
	public static int LAST_MULTI_WND_STATE = 0;
	
	private static int position = 0;	// stores the position of the banner which was displayed last
	
	/**
	 * Both navigation PendingIntents use request code 0 but differ in action, so they remain two
	 * distinct PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
	 */
	private PendingIntent getNavigationIntentLeft(Context context) {
		Intent intent = new Intent(context, MFIAppWidget.class);
		intent.setAction("com.samsung.android.mfi.navigate_banner_left");

		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getNavigationIntentRight(Context context) {
		Intent intent = new Intent(context, MFIAppWidget.class);
		intent.setAction("com.samsung.android.mfi.navigate_banner_right");

		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Maps the unbounded position counter onto 0 to count-1 of the combined list. Java's % keeps
	 * the sign of the dividend, hence the extra step for negatives. With 5 banners, -7 gives -7 %
	 * 5 = -2, then 5 + -2 = 3, and 3 % 5 = 3; a position of 12 gives 12 % 5 = 2.
	 */
	private int getVirtualPosition(Context context, int position) {
		int mCount = (CacheManager.getBanners(context).size() + CacheManager.getServerBanners(context).size());
		int virtualPosition = position < 0 ? (mCount + position % mCount) : position;
		return virtualPosition % mCount;
	}

	// notify the widget adapter to refresh the banner data
	private void handleDeviceFeatureUpdate(Context context, Intent intent, AppWidgetManager widgetManager, int appWidgetIds[]) {
		Log.d(TAG, "MFIAppWidget - handleDeviceFeatureUpdate()");

		// The dummy data is updated on every such broadcast. The adapter refresh happens only when
		// one of the package-change, feature-fetch or locale-change extras is true.
		BannerManager.updateDummyBannerData(context, intent);

		if(intent.getBooleanExtra("package_changed", false) || intent.getBooleanExtra("feature_app_fetched", false) || intent.getBooleanExtra("com.samsung.android.yuva_feature.extra_locale_changed", false)) {
			Log.d(TAG, "MFIAppWidget - Going to notifyAppWidgetViewDataChanged()");
			widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.banner_view_flipper);
		}
	}

	// notify the widget adapter to refresh the banner data
	private void handleMyGalaxyBannerFetched(AppWidgetManager widgetManager, int appWidgetIds[]) {
		Log.d(TAG, "MFIAppWidget - handleMyGalaxyBannerFetched()");

		widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.banner_view_flipper);
	}

	/**
	 * The static position moves before the analytics run, so the reported banner is the one being
	 * flipped to, provided the counter and flipper started in step. onUpdate resets the counter to
	 * 0.
	 */
	private void handleNavigateBanner(Context context, Intent intent, int appWidgetIds[]) {
		Log.d(TAG, "MFIAppWidget - handleNavigateBanner()");
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.mfi_widget_root_layout);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			
			// create a list that combines both server banners and device feature banners
			List<BannerItem> list = new ArrayList<BannerItem>();
			// Server banners come first and device banners after them, which is the order
			// getVirtualPosition indexes into.
			list.addAll(CacheManager.getServerBanners(context));
			list.addAll(CacheManager.getBanners(context));
			int bannerSize = (CacheManager.getBanners(context).size() + CacheManager.getServerBanners(context).size());
			
			if("com.samsung.android.mfi.navigate_banner_left".equalsIgnoreCase(action)) {
				position--;
				
				GsimLogging.insertLog(context, "1012");
				SaLogging.sendSAEventLog("101", "1012");
				
				// With zero or one banner there is nothing to flip. Utils.appDataCleared runs and
				// no widget update is sent, although position has already changed.
				if (bannerSize <= 1) {
					Utils.appDataCleared(context);
					return;
				} else {
					
					// sending banner navigation analytics
					BannerItem banner = list.get(getVirtualPosition(context, position));
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("NAVIGATION_BUTTON", "Left");
					
					// Banners from either the DB or the server are reported as promoted service
					// banners with their campaign id. All other banners report a fixed partner id.
					if(banner.getIsGalaxyDB() || banner.getIsServer()) {
						// Service Feature banner
						map.put("BANNER_TYPE", "Service Feature");
						map.put("BANNER_PROMOTED", "true");
						map.put("BANNER_PARTNER_ID", banner.getCampaignId());
					} else {
						// Device Feature banner
						map.put("BANNER_TYPE", "Device Feature");
						map.put("BANNER_PROMOTED", "false");
						map.put("BANNER_PARTNER_ID", "0000000");
					}
					
					map.put("BANNER_COUNT", ""+bannerSize);
					map.put("BANNER_PARTNER_NAME", banner.getCampaignTitle());
					AgeisAnalytics.trackEvent("Homescreen", "NAVIGATE_BANNER", map);
					
					rv.showPrevious(R.id.banner_view_flipper);
				}
			} else if("com.samsung.android.mfi.navigate_banner_right".equalsIgnoreCase(action)) {
				position++;
				
				GsimLogging.insertLog(context, "1011");
				SaLogging.sendSAEventLog("101", "1011");
				
				if (bannerSize <= 1) {
					Utils.appDataCleared(context);
					return;
				} else {
					
					// sending banner navigation analytics
					BannerItem banner = list.get(getVirtualPosition(context, position));
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("NAVIGATION_BUTTON", "Right");
					
					if(banner.getIsGalaxyDB()|| banner.getIsServer()) {
						// Service Feature banner
						map.put("BANNER_TYPE", "Service Feature");
						map.put("BANNER_PROMOTED", "true");
						map.put("BANNER_PARTNER_ID", banner.getCampaignId());
					} else {
						// Device Feature banner
						map.put("BANNER_TYPE", "Device Feature");
						map.put("BANNER_PROMOTED", "false");
						map.put("BANNER_PARTNER_ID", "0000000");
					}
					
					map.put("BANNER_COUNT", ""+bannerSize);
					map.put("BANNER_PARTNER_NAME", banner.getCampaignTitle());
					AgeisAnalytics.trackEvent("Homescreen", "NAVIGATE_BANNER", map);
					
					rv.showNext(R.id.banner_view_flipper);
				}
			}
			
			// A partial update applies only the flip action, keeping the adapter and intents that
			// updateWidgets set.
			for (int i : appWidgetIds) {
				widgetManager.partiallyUpdateAppWidget(i, rv);
			}
		}
	}

	/**
	 * The view_all button opens the home activity directly. The flipper gets a broadcast template
	 * that the BannerService rows fill in, and it returns to onReceive as CLICK_BANNER.
	 */
	private void setupPendingIntent(Context context, RemoteViews rv) {

		Intent intent = new Intent(context, MFIAppWidget.class);
		intent.setAction(Intent.ACTION_MAIN);
		// setComponent replaces the provider class given in the constructor, so this PendingIntent
		// starts the named activity.
		intent.setComponent(new ComponentName("com.samsung.android.mfi",
				"com.samsung.android.mfi.ui.activity.HomeActivity"));
		rv.setOnClickPendingIntent(R.id.view_all, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		intent = new Intent(context, MFIAppWidget.class);
		intent.setAction("com.mygalaxy.widget.CLICK_BANNER");
		
		rv.setPendingIntentTemplate(R.id.banner_view_flipper, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		rv.setOnClickPendingIntent(R.id.left, getNavigationIntentLeft(context));
		rv.setOnClickPendingIntent(R.id.right, getNavigationIntentRight(context));
	}

	private void updateAllWidgets(Context context, AppWidgetManager widgetManager) {
		Log.d(TAG, "MFIAppWidget - updateAllWidgets()");
		ComponentName appWidget = new ComponentName(context.getPackageName(), MFIAppWidget.class.getName());
		int appWidgetIds[] = widgetManager.getAppWidgetIds(appWidget);
		int numberOfWidgets = appWidgetIds.length;
		for (int index = 0; index < numberOfWidgets; index++) {
			updateWidgets(context, widgetManager, appWidgetIds[index]);
		}
	}

	private void updateMyGalaxyBanners(Context context, AppWidgetManager widgetManager, int appWidgetId, RemoteViews rv) {
		Log.d(TAG, "MFIAppWidget - updateMyGalaxyBanners()");

		rv.setViewVisibility(R.id.banner_view_flipper, View.VISIBLE);

		Intent intent = new Intent(context, BannerService.class);
		intent.putExtra("appWidgetId", appWidgetId);
		// Encoding the intent into its own data URI makes each widget id's intent unequal under
		// Intent.filterEquals. The system then binds a separate factory for each widget instead of
		// reusing one.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		rv.setRemoteAdapter(R.id.banner_view_flipper, intent);

		widgetManager.updateAppWidget(appWidgetId, rv);
	}

	private void updateWidgets(Context context, AppWidgetManager widgetManager, int appWidgetId) {

		Log.d(TAG, "MFIAppWidget - updateWidgets()");

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.mfi_widget_root_layout);
		ComponentName appWidget = new ComponentName(context.getPackageName(), MFIAppWidget.class.getName());
		// Clears the views of every instance of this provider first. The same RemoteViews is
		// pushed to all instances at the end, after the per-id update inside
		// updateMyGalaxyBanners.
		widgetManager.updateAppWidget(appWidget, null);

		setupPendingIntent(context, rv);

		updateMyGalaxyBanners(context, widgetManager, appWidgetId, rv);

		widgetManager.updateAppWidget(appWidget, rv);
	}
	
	void reportWidgetState (final Context context, boolean enable)
	{
		// Queries a home-screen favorites provider for rows whose widget provider contains this
		// app's package, and reports the screen column of the first row.
		final Uri allfav = Uri.parse("content://com.sec.android.app.launcher.settings/favorites");
		final String[] STAT_PROJ = { "screen" };
		
		try{
			if(enable == true)
			{
				// Handler() binds to the calling thread's looper, which is the main thread for a
				// receiver. The enable query runs 3000 ms later, after onEnabled has returned.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				    public void run() {
				    	Cursor cur = context.getContentResolver().query(allfav, STAT_PROJ, "appWidgetProvider LIKE '%com.samsung.android.mfi%'", null, null);
				    	
						if( cur != null ){	
							// The cursor is moved to the first row before it is read. When no rows
							// match, the else branch reports an empty slot for enable and a fixed
							// text for disable.
							cur.moveToFirst();
							if( cur.getCount() > 0 ) 
							{
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("HOME_SCREEN_SLOT", cur.getString(cur.getColumnIndex(STAT_PROJ[0])));
								AgeisAnalytics.trackEvent("Homescreen", "WIDGET_ENABLED", map);
							}
							else 
							{
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("HOME_SCREEN_SLOT", "");
								AgeisAnalytics.trackEvent("Homescreen", "WIDGET_ENABLED", map);
							}
							cur.close();
						}
				    }
				}, 3000);
			}
			else
			{
				Cursor cur = context.getContentResolver().query(allfav, STAT_PROJ, "appWidgetProvider LIKE '%com.samsung.android.mfi%'", null, null);
				
				if( cur != null ){	
					cur.moveToFirst();
					if( cur.getCount() > 0 ) 
					{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("HOME_SCREEN_SLOT", cur.getString(cur.getColumnIndex(STAT_PROJ[0])));
						AgeisAnalytics.trackEvent("Homescreen", "WIDGET_DISABLED", map);
					}
					else 
					{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("HOME_SCREEN_SLOT", "widget disabled");
						AgeisAnalytics.trackEvent("Homescreen", "WIDGET_DISABLED", map);
					}
					cur.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	@Override
	public void onDisabled(Context context) {

		super.onDisabled(context);

		Log.d(TAG, "MFIAppWidget - onDisabled()");

		// Records an install state of 0 once the last instance of the widget is removed.
		Utils.putInstallState(context, 0);

		Intent intent = new Intent();
		intent.setAction("com.mfi.disabled");
		intent.setPackage("com.mygalaxy");
		context.sendBroadcast(intent);
		
		// Log Event - 1028 - Widget Disable
		GsimLogging.insertLog(context, "1028");
		SaLogging.sendSAEventLog("101", "1028");
		
		// now report widget state
		reportWidgetState(context, false);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		Log.d(TAG, "MFIAppWidget - onEnabled()");

		reportWidgetState(context, true);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the app notification identified by Utils.NOTIFICATION_ID once the widget is on
		// the home screen.
		notificationManager.cancel(Utils.NOTIFICATION_ID);

		Intent intent = new Intent();
		intent.setAction("com.mfi.enabled");
		intent.setPackage("com.mygalaxy");
		context.sendBroadcast(intent);
		
		// Log Event - 1026 - Widget Enable
		GsimLogging.insertLog(context, "1026");
		SaLogging.sendSAEventLog("103", "1026");
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null && intent.getAction() != null) {
			
			Log.d(TAG, "MFIAppWidget - onReceive() - intent: " + intent.getAction());
			
			String action = intent.getAction();
			ComponentName appWidget = new ComponentName(context.getPackageName(), MFIAppWidget.class.getName());
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			int widgetIds[] = widgetManager.getAppWidgetIds(appWidget);

			if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
				try
				{
					// Runs only while the firstboot marker is absent. The cached banner, feature
					// and service objects are removed once and the marker is written with a null
					// value, so later boots skip this block.
					if(!InternalStorage.isObjectPresent(context, KEY_FIRST_BOOT))
					{
						Log.d(TAG,"MFIAppWidget - onReceive() - KEY_FIRST_BOOT ");
						if( InternalStorage.isObjectPresent(context, KEY_BANNERS) ) 
						{
							InternalStorage.deleteObject(context, KEY_BANNERS);
						}
						
						if( InternalStorage.isObjectPresent(context, KEY_FEATURES) ) 
						{
							InternalStorage.deleteObject(context, KEY_FEATURES);
						}
						
						if( InternalStorage.isObjectPresent(context, KEY_SERVICES) ) 
						{
							InternalStorage.deleteObject(context, KEY_SERVICES);
						}
						
						InternalStorage.writeObject(context, KEY_FIRST_BOOT, null);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// This chain is separate from the boot check, so a boot broadcast also passes through
			// it without a match. The custom update actions call onUpdate directly with the
			// current ids.
			if ("com.samsung.android.mfi.ACTION_UPDATE_WIDGET".equalsIgnoreCase(action) || Action.APPWIDGET_UPDATE_OPTIONS.equalsIgnoreCase(action)) {
				onUpdate(context, widgetManager, widgetIds);
			} else if ("com.samsung.android.yuva_feature.update_data".equalsIgnoreCase(action)) {
				handleDeviceFeatureUpdate(context, intent, widgetManager, widgetIds);
			} else if ("com.mygalaxy.widget.BANNER_FETCHED".equalsIgnoreCase(action)) {
				handleMyGalaxyBannerFetched(widgetManager, widgetIds);
			} else if ("com.mygalaxy.widget.CLICK_BANNER".equalsIgnoreCase(action)) {
				// DEPTH false is added to the merged row intent before Action handles the launch.
				intent.putExtra("DEPTH", false);
				Action.launchMyGalaxy(context, intent);
			} 
			
			else if("com.samsung.android.mfi.navigate_banner_left".equalsIgnoreCase(action)) {
				handleNavigateBanner(context, intent, widgetIds);
			} else if("com.samsung.android.mfi.navigate_banner_right".equalsIgnoreCase(action)) {
				handleNavigateBanner(context, intent, widgetIds);
			} 
			
			else if("com.sec.launcher.action.APPWIDGET_SINGLE_INSTANCE".equalsIgnoreCase(action)) {
				Toast.makeText(context, R.string.widget_already_present, Toast.LENGTH_SHORT).show();
			} else if("com.samsung.intent.action.EMERGENCY_STATE_CHANGED".equalsIgnoreCase(action)) {
				int reason = intent.getIntExtra("reason", 0);
				
				Log.d(TAG, "MFIAppWidget - onReceive() - reason: " + reason);
				
				// Only the enabling and enabled modes act, by cancelling the app notification.
				// Reasons 0 and 1 and the two disabling modes do nothing.
				switch (reason) {
					case 0:
						break;
					case 1:
						break;
					case Action.MODE_ENABLING:
					case Action.MODE_ENABLED:
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(Utils.NOTIFICATION_ID);
						break;
					case Action.MODE_DISABLING:
						break;
					case Action.MODE_DISABLED:
						break;
				}
			}
			// super.onReceive dispatches the standard widget actions to onUpdate, onEnabled,
			// onDisabled and the other callbacks, so those run after the handling above.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
		Log.d(TAG, "MFIAppWidget - onUpdate()");

		super.onUpdate(context, widgetManager, appWidgetIds);
		
		// Ignores the ids passed in and reads every id of this provider, so any update rebuilds
		// all instances.
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
		int[] mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, MFIAppWidget.class));
		
		if(mAppWidgetIds != null && mAppWidgetIds.length != 0) {
			updateAllWidgets(context, mAppWidgetManager);
		}
		
		// Resets the navigation count so it starts again from the first banner after each rebuild.
		position = 0;
	}
}
