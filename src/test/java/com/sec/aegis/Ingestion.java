package com.sec.aegis;

import android.app.Application;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.samsung.android.mfi.R;
import com.samsung.android.mfi.SamsungDevice;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.PayloadManager;
import com.sec.aegis.sdk.AegisSDK;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.IngestionServer;

/**
 * Test helper: the ingestion stand-in as the app's HTTP proxy, with one tracker ("T1", key "K1")
 * whose config a test gives; and the SDK started afresh with that config already stored.
 */
public class Ingestion extends ExternalResource {
    public static final String TRACKER = "T1";
    public static final String KEY = "K1";
    public static final String TASK = "AegisGCMTaskService_Repeat_Task";
    public IngestionServer server;
    private File trackers;

    @Override
    protected void before() throws Exception {
        trackers = File.createTempFile("trackers", ".json");
        config(KEY, "{}", "{}");
        server = IngestionServer.start(0, trackers);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        trackers.delete();
    }

    /** The stand-in's key and config for T1: sdk and event sections as JSON objects. */
    public String config(String key, String sdk, String event) throws Exception {
        String config = "{\"sdk\":" + sdk + ",\"event\":" + event + "}";
        Files.write(trackers.toPath(), ("{\"" + TRACKER + "\":{\"encryptionKey\":\"" + key + "\",\"config\":"
                + config + "}}").getBytes(StandardCharsets.UTF_8));
        return config;
    }

    /** A new process whose SDK starts with this config stored from an earlier fetch. */
    public AegisSDK startSdk(Application app, String sdk, String event) throws Exception {
        String config = config(KEY, sdk, event);
        // the SDK that the app started settles first: its payload manager is made, its config fetch done
        SamsungDevice.waitFor(() -> ReflectionHelpers.getStaticField(PayloadManager.class, "instance") != null
                && GcmNetworkManager.getInstance(app).getScheduledTask(TASK) != null, 10);
        SamsungDevice.newProcess();
        SdkPreferences preferences = SdkPreferences.getInstance(app);
        preferences.setFirstLaunch(false);
        preferences.setConfigSyncTime(System.currentTimeMillis());
        preferences.setConfigSyncCount(1);
        preferences.setGetConfigData(new Gson().fromJson(config, GetConfigBean.class));
        return AegisSDK.getInstance(app, TRACKER, KEY, "PF", R.raw.aegis_app_tracker);
    }

    /** The events of every accepted payload, in order. */
    public int acceptedEvents() {
        int count = 0;
        for (JsonObject payload : server.accepted()) {
            count += payload.getAsJsonArray("EVENTS_INFO").size();
        }
        return count;
    }
}
