/*
 * Start-up sets up two analytics libraries and ends the process on devices whose manufacturer
 * string lacks the expected token. When reading the banner cache returns null, it seeds the cache
 * with dummy banners. On each configuration change, it sends an app-widget update broadcast 1.5
 * seconds later, asking every placed MFIAppWidget to refresh.
 */
package com.samsung.android.mfi.ui;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.samsung.android.mfi.repository.BannerManager;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.ui.appwidget.MFIAppWidget;
import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.sec.aegis.utils.exceptionhadler.AegisException;

public class MFIApplication extends Application {

    private Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeSamsungAnalytics(MFIApplication.this);
        // An AegisException from the second analytics setup is only printed, so start-up goes on.
        try {
            AgeisAnalytics.initialize(MFIApplication.this);
        } catch (AegisException e) {
            e.printStackTrace();
        }
        Log.v("MFIAppWidget", "MFIApplication - onCreate() Build.MODEL : " + Build.MODEL + " " + Build.MANUFACTURER);

        // A null manufacturer skips both the process check and the cache seeding.
        if (Build.MANUFACTURER != null) {

            if (!Build.MANUFACTURER.contains("samsung")) {
                Log.v("MFIAppWidget", "MFIApplication - onCreate() : killing self");
                Process.killProcess(Process.myPid());
            }

            // getBanners returns an empty list, not null, when the file is missing or unreadable,
            // so seeding runs only when the stored object itself is null.
            if (CacheManager.getBanners(this) == null) {

                if (Build.MANUFACTURER.contains("samsung")) {
                    CacheManager.saveBanners(MFIApplication.this, BannerManager.getDummyBanners(this));
                }
            }
        }
    }

    /**
     * Function for initializing samsung analytics.
     */
    public static void initializeSamsungAnalytics(Application application) {
        Log.v("MFIAppWidget", "MFIApplication - initializeSamsungAnalytics()");
        SamsungAnalytics.setConfiguration(application,
                new com.samsung.context.sdk.samsunganalytics.Configuration()
                        .setTrackingId("YOUR_TRACKING_ID")
                        .setVersion("1.0")
                        .enableAutoDeviceId());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The intent names MFIAppWidget directly and carries the ids of all its placed instances;
        // when none are placed, the array is empty.
        intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, MFIApplication.this, MFIAppWidget.class);
        int[] ids = AppWidgetManager.getInstance(MFIApplication.this).getAppWidgetIds(new ComponentName(MFIApplication.this, MFIAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // The Handler binds to the current thread's looper, which is the main one here. The
        // runnable reads the intent field only when it fires, so each change made within those 1.5
        // seconds sends the latest intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MFIApplication.this.sendBroadcast(intent);
            }
        }, 1500);
    }
}
