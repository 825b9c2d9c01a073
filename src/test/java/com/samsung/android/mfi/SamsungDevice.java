package com.samsung.android.mfi;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.DatabaseHelper;

import com.samsung.android.mfi.ui.MFIApplication;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in for the tests and the run: the app on a Samsung phone with sales code INS and
 * lock-screen stories, a battery, and the Dalvik VM that Retrofit looks for before it delivers
 * callbacks on the main thread. Each test is a new process, so the app's and the SDK's singletons
 * start empty.
 */
public class SamsungDevice extends MFIApplication {
    private static final String[][] SINGLETONS = {
            {"com.samsung.android.mfi.utils.AgeisAnalytics", "sInstance"},
            {"com.sec.aegis.sdk.AegisSDK", "mAegisSDK"},
            {"com.sec.aegis.dispatch.SdkController", "instance"},
            {"com.sec.aegis.dispatch.ConfigController", "instance"},
            {"com.sec.aegis.dispatch.PayloadManager", "instance"},
            {"com.sec.aegis.dispatch.PayloadBuilder", "instance"},
            {"com.sec.aegis.database.SdkPreferences", "instance"},
            {"com.sec.aegis.database.PayloadBatcher", "instance"},
            {"com.sec.aegis.database.DatabaseHelper", "instance"},
            {"com.sec.aegis.network.ApiClient", "instance"},
            {"com.sec.aegis.lifecycle.ActivityLifecycleTracker", "instance"},
            {"com.sec.aegis.lifecycle.UserAttributes", "instance"},
            {"com.sec.aegis.utils.deviceinfo.DeviceInfo", "instance"},
            {"com.sec.aegis.utils.profileInfo.ProfileInfo", "sInstance"},
            {"com.sec.aegis.utils.JsonParserUtils", "mTrackerBean"},
            {"com.google.android.gms.gcm.GcmNetworkManager", "sInstance"},
    };

    public static void newProcess() {
        for (String[] singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run, 100 ms of device time a step, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The events with this action in the SDK's database, as JSON; waits up to 5 s for count. */
    public static List<JsonObject> storedEvents(Context context, String action, int count) throws InterruptedException {
        final List<JsonObject> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (PayloadBean.Payload row : DatabaseHelper.getInstance(context).findPayloadsWithoutLogTime()) {
                JsonObject event = new Gson().toJsonTree(row).getAsJsonObject();
                if (action.equals(event.get("EVENT_ACTION").getAsString())) {
                    found.add(event);
                }
            }
            return found.size() >= count;
        }, 5);
        return found;
    }

    @Override
    public void onCreate() {
        newProcess();
        System.setProperty("java.vm.name", "Dalvik");
        ShadowBuild.setManufacturer("samsung");
        ShadowSystemProperties.override("ro.csc.sales_code", "INS");
        ShadowSystemProperties.override("CscFeature_Common_ConfigDynamicLockScreenPolicy", "LockScreenStories");
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        super.onCreate();
    }
}
