/*
 * Drives events from AegisSDK.trackEvent through the database and PayloadManager to the ingestion
 * server that the Ingestion rule sets as the HTTP proxy. Each test passes an sdk config to
 * Ingestion.startSdk, then counts stored rows and the payloads the server accepted. Sends run off
 * the test thread, so outcomes are polled with waitFor under a timeout. Private state of
 * PayloadManager and the GCM schedule is read through ReflectionHelpers and GcmNetworkManager.
 */
package com.sec.aegis.dispatch;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sec.aegis.beans.GetConfigBean;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.sec.aegis.Ingestion;
import com.sec.aegis.database.DatabaseHelper;
import com.sec.aegis.sdk.AegisSDK;
import com.sec.aegis.utils.service.AegisGCMTaskService;
import com.sec.aegis.utils.service.AegisPauseEventPushTimer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

import static com.samsung.android.mfi.SamsungDevice.storedEvents;
import static com.samsung.android.mfi.SamsungDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events from trackEvent to the ingestion stand-in: batches, signing, retries and flushes. */
@RunWith(RobolectricTestRunner.class)
public class PayloadDispatchTest {
    private static final String TASK = Ingestion.TASK;
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Ingestion ingestion = new Ingestion();

    /**
     * The tests expect one row per stored event: one OPEN gives 1, and LEFT OPEN plus B and C give
     * 3.
     */
    private int rows() {
        return DatabaseHelper.getInstance(app).countPayloads();
    }

    /**
     * Tracks each action in order, then reads the last one back with storedEvents, expecting one,
     * before the caller counts rows; with no actions, actions.length - 1 is -1 and the index
     * fails.
     */
    private void track(AegisSDK sdk, String... actions) throws Exception {
        for (String action : actions) {
            sdk.trackEvent("Homescreen", action, new HashMap<String, String>());
        }
        storedEvents(app, actions[actions.length - 1], 1);
    }

    /**
     * Runs the repeat task by starting the task service with the task's tag in its intent; each
     * call delivers one run.
     */
    private void runTask() {
        Robolectric.buildService(AegisGCMTaskService.class, new Intent().putExtra("tag", TASK)).create().startCommand(0, 1);
    }

    @Test
    public void aFullBatchIsSignedSentAndRemoved() throws Exception {
        // eventLimit 3 closes a batch at the third event, so after A and B nothing has been sent.
        AegisSDK sdk = ingestion.startSdk(app, "{\"eventLimit\":\"3\"}", "{}");
        track(sdk, "A", "B");
        assertEquals(0, ingestion.server.accepted().size());
        HashMap<String, String> link = new HashMap<>();
        // Spaces, quotes and an ampersand check that the attribute reaches the server unchanged.
        link.put("link", "mygalaxy://widget?type=music&CampaignId=1001 'Tom & Jerry'");
        sdk.trackEvent("Homescreen", "C", link);
        // Sending and then deleting the sent rows both finish on another thread, so each is
        // polled.
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 3, 10));
        assertTrue(waitFor(() -> rows() == 0, 5));
        JsonObject payload = ingestion.server.accepted().get(0);
        assertEquals(3, payload.get("EVENTS_COUNT").getAsInt());
        JsonObject last = payload.getAsJsonArray("EVENTS_INFO").get(2).getAsJsonObject();
        assertEquals("C", last.get("EVENT_ACTION").getAsString());
        assertEquals(link.get("link"), last.getAsJsonObject("EVENT_ATTRS").get("link").getAsString());
    }

    @Test
    public void blacklistedEventsAndAStoppedSdkStoreNothing() throws Exception {
        AegisSDK sdk = ingestion.startSdk(app, "{\"blacklistEvents\":[\"SECRET\"]}", "{}");
        // SECRET is blacklisted, so only OPEN is stored: 1 row.
        sdk.trackEvent("Homescreen", "SECRET", new HashMap<String, String>());
        track(sdk, "OPEN");
        assertEquals(1, rows());

        // With stopSDKInit 1 in a fresh process, trackEvent stores nothing and no lifecycle
        // tracker is made.
        sdk = ingestion.startSdk(app, "{\"stopSDKInit\":\"1\"}", "{}");
        sdk.trackEvent("Homescreen", "LATER", new HashMap<String, String>());
        assertTrue(storedEvents(app, "LATER", 1).isEmpty());
        assertNull(ReflectionHelpers.getStaticField(com.sec.aegis.lifecycle.ActivityLifecycleTracker.class, "instance"));
    }

    @Test
    public void exhaustedRetriesKeepTheRowsForALaterFlush() throws Exception {
        AegisSDK sdk = ingestion.startSdk(app,
                "{\"retry_count\":\"1\",\"retry_offset\":\"1\",\"retry_random\":\"1\"}", "{}");
        // Only the server's key changes while the SDK keeps signing with K1, so the server refuses
        // every attempt.
        ingestion.config("WRONG KEY", "{}", "{}");
        track(sdk, "A");
        PayloadManager manager = PayloadManager.getInstance(app);
        // The test treats this private list as non-empty while a send is pending and empty once
        // its retries are over.
        List<Long> sent = ReflectionHelpers.getField(manager, "sentTimestamps");
        // flushPayloads(2) sends whatever is stored, while flushPayloads(1) waits for more than
        // five rows.
        manager.flushPayloads(2);
        assertTrue(waitFor(() -> !sent.isEmpty(), 10));
        // the refusal is retried once after about a second, then given up
        assertTrue(waitFor(sent::isEmpty, 10));
        // The given-up send keeps its row, and a later flush with the right key delivers it.
        assertEquals(1, rows());
        assertTrue(ingestion.server.accepted().isEmpty());

        ingestion.config(Ingestion.KEY, "{}", "{}");
        manager.flushPayloads(2);
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 1, 10));
    }

    @Test
    public void overTheDatabaseCapTheOldestClosedBatchIsDropped() throws Exception {
        // With no active network, closed batches stay in the database until the cap is reached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String sdkConfig = "{\"eventLimit\":\"2\",\"offlineDBLimit\":\"3\"}";
        // LEFT OPEN is stored by one process, and the next process starts its own batch.
        track(ingestion.startSdk(app, sdkConfig, "{}"), "LEFT OPEN");
        AegisSDK sdk = ingestion.startSdk(app, sdkConfig, "{}");
        sdk.trackEvent("Homescreen", "B", new HashMap<String, String>());
        sdk.trackEvent("Homescreen", "C", new HashMap<String, String>());
        assertTrue(waitFor(() -> rows() == 3 && DatabaseHelper.getInstance(app).findPayloadsWithoutLogTime().size() == 1, 5));
        track(sdk, "D");
        // D makes four rows over the cap of 3; the oldest closed batch, B and C, is dropped,
        // leaving LEFT OPEN and D: 2 rows.
        assertTrue(waitFor(() -> rows() == 2, 5));
        assertEquals(1, storedEvents(app, "LEFT OPEN", 1).size());
    }

    @Test
    public void theStartFlushWaitsForMoreThanFiveRows() throws Exception {
        AegisSDK sdk = ingestion.startSdk(app, "{}", "{}");
        track(sdk, "1", "2", "3", "4", "5");
        // Five rows are not enough for flushPayloads(1); waitFor on a condition that is never true
        // just sleeps two seconds before the check.
        PayloadManager.getInstance(app).flushPayloads(1);
        waitFor(() -> false, 2);
        assertTrue(ingestion.server.accepted().isEmpty());
        // The sixth row passes the threshold, and all six events are sent.
        track(sdk, "6");
        PayloadManager.getInstance(app).flushPayloads(1);
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 6, 10));
    }

    @Test
    public void theGcmTaskFlushesAndCancelsItselfOnAnEmptyDatabase() throws Exception {
        AegisSDK sdk = ingestion.startSdk(app, "{}", "{}");
        AegisGCMTaskService.scheduleRepeatGCMTaskService(app);
        // The default period is 86400 seconds, one day.
        assertEquals(86400, GcmNetworkManager.getInstance(app).getScheduledTask(TASK).getPeriod());
        track(sdk, "A", "B");
        runTask();
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 2, 10));
        assertTrue(waitFor(() -> rows() == 0, 5));
        // A run that empties the database leaves the task scheduled; the next run finds nothing
        // and cancels it.
        assertNotNull(GcmNetworkManager.getInstance(app).getScheduledTask(TASK));
        runTask();
        assertNull(GcmNetworkManager.getInstance(app).getScheduledTask(TASK));
    }

    @Test
    public void aStoppedSdkCancelsTheGcmTaskAndSchedulesNoOther() throws Exception {
        AegisSDK sdk = ingestion.startSdk(app, "{\"gcmTaskServiceInterval\":\"6\"}", "{}");
        track(sdk, "A");
        AegisGCMTaskService.scheduleRepeatGCMTaskService(app);
        // gcmTaskServiceInterval is in hours: 6 gives 21600 seconds.
        assertEquals(6 * 3600, GcmNetworkManager.getInstance(app).getScheduledTask(TASK).getPeriod());
        // The stop flag is set in memory, as a fetch would set it. The task's next run then
        // cancels itself, no new schedule is taken, and the stored row stays unsent.
        ConfigController.getInstance(app).setConfig(new Gson().fromJson(
                ingestion.config(Ingestion.KEY, "{\"stopSDKInit\":\"1\"}", "{}"), GetConfigBean.class));
        runTask();
        assertNull(GcmNetworkManager.getInstance(app).getScheduledTask(TASK));
        AegisGCMTaskService.scheduleRepeatGCMTaskService(app);
        assertNull(GcmNetworkManager.getInstance(app).getScheduledTask(TASK));
        assertEquals(1, rows());
    }

    @Test
    public void thePauseTimerFlushesAfterItsTimeout() throws Exception {
        // waitTimeInPause 0 lets the pause timer flush at once.
        AegisSDK sdk = ingestion.startSdk(app, "{\"waitTimeInPause\":\"0\"}", "{}");
        track(sdk, "A");
        AegisPauseEventPushTimer.startSendPayLoadTimerOnPause(app);
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 1, 10));
    }

    @Test
    public void attributesAndSettersReachThePayloadBySwitch() throws Exception {
        // A granted fine-location permission and a simulated fix supply LATITUDE once the Location
        // switch is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // Event-section switches: 0 leaves MODEL_NUMBER out, and 1 adds INSTALLED_APPS and
        // location.
        AegisSDK sdk = ingestion.startSdk(app, "{}",
                "{\"Device model number\":\"0\",\"Installed Apps in device\":\"1\",\"Location\":\"1\"}");
        sdk.setUserID("u1");
        sdk.setRegisteredUserID("r1");
        sdk.setSamsungAccountID("s1");
        sdk.setFCMToken("f1");
        sdk.setAppEntryType("Widget");
        HashMap<String, String> profile = new HashMap<>();
        profile.put("TIER", "gold");
        sdk.setProfile(profile);
        // The advertising id is stored in the background; waiting for it keeps GAID non-empty in
        // the payload.
        assertTrue(waitFor(() -> !com.sec.aegis.database.SdkPreferences.getInstance(app).getGoogleAdid().isEmpty(), 5));
        track(sdk, "A");
        // held back with no network, the batch leaves the profile for the send that follows
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        PayloadManager.getInstance(app).flushPayloads(2);
        // The sleep lets the held-back flush finish before the network comes back.
        waitFor(() -> false, 2);
        shadowOf(network).setActiveNetworkInfo(mobile);
        PayloadManager.getInstance(app).flushPayloads(2);
        assertTrue(waitFor(() -> ingestion.acceptedEvents() == 1, 10));

        JsonObject payload = ingestion.server.accepted().get(0);
        JsonObject user = payload.getAsJsonObject("USER_ATTRIBUTES");
        assertFalse(user.has("MODEL_NUMBER"));
        assertEquals("u1", user.get("LAZY_USER_ID").getAsString());
        assertEquals("r1", user.get("REG_USER_ID").getAsString());
        assertEquals("s1", user.get("SAMSUNG_ACCOUNT_ID").getAsString());
        assertEquals("f1", user.get("FCM_TOKEN").getAsString());
        assertFalse(user.get("GAID").getAsString().isEmpty());
        assertEquals(12.97, user.get("LATITUDE").getAsDouble(), 0.001);
        assertTrue(payload.getAsJsonObject("DEVICE_ATTRIBUTES").has("INSTALLED_APPS"));
        assertEquals("Widget", payload.getAsJsonArray("EVENTS_INFO").get(0).getAsJsonObject().get("ENTRY_POINT").getAsString());
        assertEquals("gold", payload.getAsJsonObject("PROFILE_ATTRIBUTES").get("TIER").getAsString());
        // setProfile's one entry gives a count of 1, sent as a string.
        assertEquals("1", payload.get("PROFILE_ATTRIBUTES_COUNT").getAsString());
    }
}
