/*
 * Checks under Robolectric that each analytics wrapper reaches its back end. AgeisAnalytics calls
 * are read back by action name with storedEvents. SaLogging calls are read from the vendor SDK's
 * list of sent logs, and GsimLogging from the broadcasts recorded by Robolectric's shadow
 * application. The tests share only the application object, and each reads its own results by name
 * or from the end of a recorded list.
 */
package com.samsung.android.mfi.utils;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.samsung.android.mfi.SamsungDevice.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's analytics wrappers: the SDK, the vendor analytics SDK and the survey broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackEventReachesTheSdk() throws Exception {
        // trackEvent takes a section, an action and string attributes; the stored event should
        // carry the section, an EVENT_TYPE of APP and the attributes nested under EVENT_ATTRS.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("HOME_SCREEN_SLOT", "2");
        AgeisAnalytics.trackEvent("Homescreen", "WIDGET_ENABLED", attributes);
        // Looks the event up by its action, expecting one; get(0) fails if none was stored.
        JsonObject event = storedEvents(app, "WIDGET_ENABLED", 1).get(0);
        assertEquals("Homescreen", event.get("EVENT_SECTION").getAsString());
        assertEquals("APP", event.get("EVENT_TYPE").getAsString());
        assertEquals("2", event.getAsJsonObject("EVENT_ATTRS").get("HOME_SCREEN_SLOT").getAsString());
    }

    @Test
    public void bannerClickLogsTellServiceAndDeviceBannersApart() throws Exception {
        // Service banners take BANNER_PARTNER_ID from the campaignId extra (1001 here), with
        // section First Depth and BANNER_TYPE Service Feature.
        AgeisAnalytics.serviceLogs(new Intent().putExtra("campaignTitle", "Music Week").putExtra("campaignId", "1001"), true);
        // This intent has no campaignId, yet the event carries partner id 0000000 and section
        // Homescreen, and the boolean false appears as the string BANNER_PROMOTED "false".
        AgeisAnalytics.deviceFeatureLogs(new Intent().putExtra("campaignTitle", "My Galaxy"), false);
        // Both clicks share the action BANNER_CLICKED, so the test relies on them coming back in
        // the order logged: service first, device second.
        List<JsonObject> clicks = storedEvents(app, "BANNER_CLICKED", 2);
        JsonObject service = clicks.get(0);
        assertEquals("First Depth", service.get("EVENT_SECTION").getAsString());
        assertEquals("Service Feature", service.getAsJsonObject("EVENT_ATTRS").get("BANNER_TYPE").getAsString());
        assertEquals("1001", service.getAsJsonObject("EVENT_ATTRS").get("BANNER_PARTNER_ID").getAsString());
        JsonObject device = clicks.get(1);
        assertEquals("Homescreen", device.get("EVENT_SECTION").getAsString());
        assertEquals("false", device.getAsJsonObject("EVENT_ATTRS").get("BANNER_PROMOTED").getAsString());
        assertEquals("0000000", device.getAsJsonObject("EVENT_ATTRS").get("BANNER_PARTNER_ID").getAsString());
    }

    @Test
    public void vendorLogsAreBuiltAndSent() {
        SaLogging.sendSAEventLog("102", "1014");
        SaLogging.sendSAViewFlowLog("101", "widget");
        List<Map<String, String>> logs = SamsungAnalytics.getInstance().getSentLogs();
        // Indexing from the end keeps logs sent earlier, such as at app start, from shifting the
        // positions; the event log is second to last because it was sent first.
        Map<String, String> event = logs.get(logs.size() - 2);
        assertEquals("event", event.get("type"));
        assertEquals("1014", event.get("event"));
        assertEquals("widget", logs.get(logs.size() - 1).get("screenDetail"));
        assertEquals("1015", SaLogging.getEventID("com.samsung.android.app.bikemode"));
    }

    @Test
    public void theSurveyBroadcastIsSentOnlyWhenTheFeatureIsOn() {
        // Counting broadcasts first lets the test ignore any sent before it.
        int before = shadowOf(app).getBroadcastIntents().size();
        // With the system property unset, insertLog broadcasts nothing.
        GsimLogging.insertLog(app, "1009");
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());

        // Turning the property on makes the next insertLog broadcast.
        ShadowSystemProperties.override(GsimLogging.FLOATING_GSIM, "true");
        // The extra is copied into the row as given; with a value of -1 the row has no value
        // column.
        GsimLogging.insertLog(app, "1030", "com.samsung.swalk", -1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent survey = sent.get(sent.size() - 1);
        assertEquals(GsimLogging.SFLOATING_ACTION, survey.getAction());
        ContentValues row = survey.getParcelableExtra(GsimLogging.SFLOATING_DATA);
        assertEquals("com.samsung.swalk", row.getAsString("extra"));
        assertTrue(!row.containsKey("value"));
    }
}
