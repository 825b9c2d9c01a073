/*
 * Exercises the application class's startup and configuration handling under Robolectric, where
 * the test application has already run onCreate before each test. The tests check that both
 * analytics singletons were created, that the manufacturer on the build decides whether the
 * process is killed, that the banner cache is seeded when it reads null, and that a configuration
 * change sends a delayed widget update broadcast.
 */
package com.samsung.android.mfi.ui;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.samsung.android.mfi.R;
import com.samsung.android.mfi.repository.CacheManager;
import com.samsung.android.mfi.ui.appwidget.MFIAppWidget;
import com.samsung.android.mfi.utils.AgeisAnalytics;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MFIApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpBothAnalyticsAndKeepsTheProcessOnASamsungDevice() {
        assertNotNull(SamsungAnalytics.getInstance());
        // The second analytics helper keeps its instance in a private static field, so reflection
        // is the only way to see that startup created it.
        assertNotNull(ReflectionHelpers.getStaticField(AgeisAnalytics.class, "sInstance"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // a fresh install reads an empty cache, not null, so nothing is seeded
        assertTrue(CacheManager.getBanners(app).isEmpty());
    }

    @Test
    public void startEndsTheProcessOnAnotherMakersDevice() {
        // Overriding the manufacturer before onCreate changes the device check; the anonymous
        // subclass is attached to the test application's context so its onCreate runs as a second,
        // separate start.
        ShadowBuild.setManufacturer("Samsung Electronics");
        new MFIApplication() {
            {
                attachBaseContext(app);
            }
        }.onCreate();
        // ShadowProcess records the kill instead of ending the test JVM, which is what lets the
        // test assert on it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startSeedsTheDeviceBannersWhenTheCacheReadsNull() {
        // Saving null makes the next read return null rather than an empty list, and that is the
        // case in which onCreate seeds the three built-in banners.
        CacheManager.saveBanners(app, null);
        app.onCreate();
        List<?> banners = CacheManager.getBanners(app);
        assertEquals(3, banners.size());
    }

    @Test
    public void configurationChangeAsksEveryPlacedWidgetToRedraw() {
        // Places two widget instances so the update broadcast must carry both ids.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(MFIAppWidget.class, R.layout.mfi_widget_root_layout, 2);
        shadowOf(app).clearBroadcastIntents();
        app.onConfigurationChanged(new Configuration());
        // Nothing is broadcast at once: the redraw is posted with a delay, and idling the main
        // looper for 1500 ms lets it run.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(MFIAppWidget.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(ids, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
