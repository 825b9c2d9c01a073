/*
 * Delivers package-added and package-removed intents straight to PackageReceiver.onReceive and
 * checks what follows: analytics logs read back from the analytics singleton, shared-preference
 * changes, and the broadcasts recorded by the shadow application. A package mapped in the
 * package-key preferences is handled as a known feature and logged. A package without a mapping
 * gets no log, though the companion app's package still triggers a widget refresh.
 */
package com.samsung.android.mfi.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.mfi.utils.Utils;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Package broadcasts carry the package name in a package: scheme URI, which is where the
     * receiver reads it from.
     */
    private void receive(String action, String packageName) {
        new PackageReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
    }

    /**
     * Returns the newest log entry; with no logs at all, get(-1) throws.
     */
    private Map<String, String> lastVendorLog() {
        List<Map<String, String>> logs = SamsungAnalytics.getInstance().getSentLogs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void aKnownFeaturePackageIsLoggedItsPreferenceDroppedAndTheWidgetDataUpdated() {
        // Maps the package to the feature key walkmode and stores data under that key, so the test
        // can see the receiver remove it.
        app.getSharedPreferences(Utils.MFI_PACKAGE_KEY_PREF, Context.MODE_PRIVATE).edit()
                .putString("com.samsung.swalk", "walkmode").commit();
        app.getSharedPreferences(PackageReceiver.MFI_PREFERECES, Context.MODE_PRIVATE).edit()
                .putString("walkmode", "{}").commit();
        // Turns on the survey-mode property so the receiver also sends its survey broadcast.
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE", "true");

        receive(Intent.ACTION_PACKAGE_ADDED, "com.samsung.swalk");
        assertEquals("1029", lastVendorLog().get("event"));
        assertEquals("com.samsung.swalk", lastVendorLog().get("detail"));
        assertFalse(app.getSharedPreferences(PackageReceiver.MFI_PREFERECES, Context.MODE_PRIVATE).contains("walkmode"));
        // Order matters here: the survey broadcast must be the second-to-last broadcast and the
        // widget data update the last one.
        Intent survey = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 2);
        assertEquals("com.samsung.android.providers.context", survey.getPackage());
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.samsung.android.yuva_feature.update_data", update.getAction());
        assertTrue(update.getBooleanExtra("package_changed", false));

        // Removing the same package logs a different event code.
        receive(Intent.ACTION_PACKAGE_REMOVED, "com.samsung.swalk");
        assertEquals("1030", lastVendorLog().get("event"));
    }

    @Test
    public void myGalaxyRefreshesTheWidgetAndAnUnknownPackageIsNotLogged() {
        // Takes a snapshot of the count, because the singleton's log list keeps growing across
        // calls.
        int logs = SamsungAnalytics.getInstance().getSentLogs().size();
        receive(Intent.ACTION_PACKAGE_ADDED, "com.mygalaxy");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.samsung.android.mfi.ACTION_UPDATE_WIDGET", sent.get(sent.size() - 1).getAction());
        // An unchanged count shows that nothing was logged for this package.
        assertEquals(logs, SamsungAnalytics.getInstance().getSentLogs().size());
    }
}
