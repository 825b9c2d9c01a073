/*
 * Checks AegisSDK setup: what the app's own start stores, the codes getInstance throws for bad
 * arguments, and the daily config fetch. It also checks that objects made before a fetch follow
 * the new config. assertRefused starts a fresh process before each call so an instance left from
 * earlier cannot answer it. The fetch test uses Ingestion to serve config.
 */
package com.sec.aegis.sdk;

import android.app.Application;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.samsung.android.mfi.R;
import com.samsung.android.mfi.SamsungDevice;
import com.sec.aegis.Ingestion;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.ConfigFetchTask;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.lifecycle.ActivityLifecycleTracker;
import com.sec.aegis.utils.JsonParserUtils;
import com.sec.aegis.utils.exceptionhadler.AegisException;
import com.sec.aegis.utils.exceptionhadler.ErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static com.samsung.android.mfi.SamsungDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AegisSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Ingestion ingestion = new Ingestion();

    @Test
    public void theAppsStartInitialisesTheSdk() throws Exception {
        // Set by the app's start: tracker id and PF token as the app passes them, APP_NAME as a
        // profile attribute, and screen names parsed from the tracker resource.
        SdkPreferences preferences = SdkPreferences.getInstance(app);
        assertEquals("YOUR_TRACKER_ID", preferences.getTrackerId());
        assertEquals("YOUR_PF_TOKEN", preferences.getPfToken());
        assertEquals("Galaxy Widget", preferences.getProfileAttributes().get("APP_NAME"));
        assertEquals("First Depth", JsonParserUtils.getTrackerData().getScreenNames().get(0).getScreenName());
        assertNotNull(ReflectionHelpers.getStaticField(ActivityLifecycleTracker.class, "instance"));
        // The repeat task is scheduled asynchronously, so it is polled.
        assertTrue(waitFor(() -> GcmNetworkManager.getInstance(app).getScheduledTask(Ingestion.TASK) != null, 5));
    }

    /**
     * Passes only if init throws AegisException with the given code; a normal return fails with
     * "accepted", and any other exception escapes the test.
     */
    private static void assertRefused(ErrorCode code, ThrowingRunnable init) {
        SamsungDevice.newProcess();
        try {
            init.run();
            fail("accepted");
        } catch (AegisException e) {
            assertEquals(code, e.getCode());
        }
    }

    /**
     * Like Runnable but allowed to throw AegisException, so lambdas can call getInstance.
     */
    private interface ThrowingRunnable {
        void run() throws AegisException;
    }

    @Test
    public void initRefusesBadArguments() {
        // The base context instead of the Application gives CONTEXT_ERROR. An empty tracker id or
        // PF token gives PARAMS_CANT_BE_NULL. A raw resource that is not tracker JSON gives
        // JSON_SYNTAX_ERROR, and an id with no resource gives INVALID_RESOURCE_NOT_EXIST.
        assertRefused(ErrorCode.AEGIS_CONTEXT_ERROR,
                () -> AegisSDK.getInstance(app.getBaseContext(), "T", "K", "PF", R.raw.aegis_app_tracker));
        assertRefused(ErrorCode.AEGIS_PARAMS_CANT_BE_NULL,
                () -> AegisSDK.getInstance(app, "", "K", "PF", R.raw.aegis_app_tracker));
        assertRefused(ErrorCode.AEGIS_PARAMS_CANT_BE_NULL,
                () -> AegisSDK.getInstance(app, "T", "K", "", R.raw.aegis_app_tracker));
        assertRefused(ErrorCode.AEGIS_JSON_SYNTAX_ERROR,
                () -> AegisSDK.getInstance(app, "T", "K", "PF", R.raw.aegis_ssl_cert));
        assertRefused(ErrorCode.AEGIS_INVALID_RESOURCE_NOT_EXIST,
                () -> AegisSDK.getInstance(app, "T", "K", "PF", 0x7f05ffff));
    }

    @Test
    public void theConfigIsFetchedOnceADay() throws Exception {
        // The stored config, synced just now, has eventLimit 7 and wifi-only sending, while the
        // server now offers eventLimit 2.
        AegisSDK sdk = ingestion.startSdk(app, "{\"eventLimit\":\"7\",\"NetWorkTypeToSendAnalytics\":\"wifi\"}", "{}");
        ingestion.config(Ingestion.KEY, "{\"eventLimit\":\"2\"}", "{}");
        SdkPreferences preferences = SdkPreferences.getInstance(app);
        // The last sync was under a day ago, so run fetches nothing, and after the two-second
        // sleep eventLimit is still 7.
        new ConfigFetchTask(app).run();
        waitFor(() -> false, 2);
        assertEquals("7", ConfigController.getInstance(app).getConfig().getSdk().getEventLimit());

        // Backdating the sync by 25 hours passes the one-day limit, so the next run stores
        // eventLimit 2 both in memory and in preferences.
        preferences.setConfigSyncTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        new ConfigFetchTask(app).run();
        assertTrue(waitFor(() -> "2".equals(ConfigController.getInstance(app).getConfig().getSdk().getEventLimit()), 10));
        assertEquals("2", preferences.getConfigData().getSdk().getEventLimit());

        // the batcher and the sender made before the fetch follow it: 2 events, sent on any network
        sdk.trackEvent("Homescreen", "A", new HashMap<String, String>());
        sdk.trackEvent("Homescreen", "B", new HashMap<String, String>());
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 2, 10));
    }
}
