/*
 * Checks the lifecycle tracker registered at app start. Activity and fragment callbacks become
 * stored events, and time spent in the background decides the pause timer and the session id.
 * Activities are driven with Robolectric controllers and events are read back with storedEvents.
 * The tracker's instance and the timer's mTimer are reached through ReflectionHelpers, and the
 * Ingestion rule serves config for the fragment test.
 */
package com.sec.aegis.lifecycle;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsung.android.mfi.ui.activity.HomeActivity;
import com.sec.aegis.Ingestion;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.utils.service.AegisPauseEventPushTimer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.samsung.android.mfi.SamsungDevice.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Ingestion ingestion = new Ingestion();

    @Test
    public void activityEventsCarryTheMappedScreenName() throws Exception {
        // HomeActivity is mapped to the screen name First Depth; creation and resume each store
        // one event of type SDK, section Lifecycle, with entry point Automatic.
        Robolectric.buildActivity(HomeActivity.class).setup();
        JsonObject created = storedEvents(app, "ACTIVITY_CREATE", 1).get(0);
        assertEquals("First Depth", created.getAsJsonObject("EVENT_ATTRS").get("VIEW").getAsString());
        assertEquals("Lifecycle", created.get("EVENT_SECTION").getAsString());
        assertEquals("SDK", created.get("EVENT_TYPE").getAsString());
        assertEquals("Automatic", created.get("ENTRY_POINT").getAsString());
        assertEquals(1, storedEvents(app, "ACTIVITY_RESUME", 1).size());
    }

    @Test
    public void fragmentEventsAreSentWhenTheConfigAsksForThem() throws Exception {
        ingestion.startSdk(app, "{}", "{}");
        // fetched after the tracker was made
        ConfigController.getInstance(app).setConfig(new Gson().fromJson(
                ingestion.config(Ingestion.KEY, "{\"track_fragment\":\"1\"}", "{}"), GetConfigBean.class));
        // track_fragment is set after the tracker exists, yet fragment events follow, so the flag
        // is read when a fragment attaches.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its event can be checked straight away.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();
        JsonObject attached = storedEvents(app, "FRAGMENT_ATTACH", 1).get(0);
        assertEquals(Fragment.class.getName(), attached.getAsJsonObject("EVENT_ATTRS").get("FRAGMENT_NAME").getAsString());
        assertEquals(FragmentActivity.class.getName(), attached.getAsJsonObject("EVENT_ATTRS").get("ACTIVITY_NAME").getAsString());
    }

    /** The app goes to the background and stays there this long (the tracker reads the wall clock). */
    private void backgroundFor(ActivityController<HomeActivity> home, int minutes) {
        // Pausing and then trimming with UI_HIDDEN is what sends the app to the background.
        home.pause();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Object tracker = ReflectionHelpers.getStaticField(ActivityLifecycleTracker.class, "instance");
        // Backdating backgroundTimestamp by the given minutes counts as that long in the
        // background; the 1000L keeps the product in long.
        ReflectionHelpers.setField(tracker, "backgroundTimestamp", System.currentTimeMillis() - minutes * 60 * 1000L);
    }

    @Test
    public void aLongBackgroundStartsANewSessionAndThePauseTimerRunsOnlyInBackground() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        SdkPreferences preferences = SdkPreferences.getInstance(app);
        String session = preferences.getSessionId();

        // 29 minutes is under the session timeout: the pause timer runs in the background, resume
        // cancels it, and the session id stays.
        backgroundFor(home, 29);
        assertNotNull(ReflectionHelpers.getStaticField(AegisPauseEventPushTimer.class, "mTimer"));
        home.resume();
        assertNull(ReflectionHelpers.getStaticField(AegisPauseEventPushTimer.class, "mTimer"));
        assertEquals(session, preferences.getSessionId());

        // 31 minutes is over it, so resume makes a new session id; the limit lies above 29 minutes
        // and at most 31.
        backgroundFor(home, 31);
        home.resume();
        assertNotEquals(session, preferences.getSessionId());
    }
}
