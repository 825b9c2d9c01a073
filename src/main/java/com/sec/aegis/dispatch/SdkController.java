/*
 * Starts the SDK once per process. Construction seeds an empty configuration on first launch,
 * starts a config fetch on AsyncTask, and starts a dedicated HandlerThread. That thread's handler
 * runs, in order, the creation of PayloadManager, a mode-1 flush, and then every PayloadTask
 * posted by enqueuePayload. Because posts run in order on one thread, the flush sees the manager
 * set by the first post.
 */
package com.sec.aegis.dispatch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.GetConfigBean.EventAttributes;
import com.sec.aegis.beans.GetConfigBean.SDKAttributes;
import com.sec.aegis.database.SdkPreferences;

import java.util.HashMap;

public class SdkController {
    private static SdkController instance;
    private PayloadManager payloadManager;
    private Context context;
    private PayloadData payloadData;
    private ConfigController configController;
    private Handler handler;
    private HandlerThread handlerThread;

    private static final String tag = SdkController.class.getSimpleName();


    private SdkController(Context context) {

        this.context = context;
        configController = ConfigController.getInstance(this.context);

        SdkPreferences preferences = SdkPreferences.getInstance(this.context);
        // on first launch start with an empty configuration
        if (preferences.isFirstLaunch()) {
            // Seeded before the fetch task starts, so reads on first launch find a bean with both
            // parts present in the cache.
            resetConfig();
            // Cleared only after the reset, so later launches keep the stored config.
            preferences.setFirstLaunch(false);
        }

        AsyncTask.execute(new ConfigFetchTask(this.context));


        handlerThread = new HandlerThread("AegisHandlerThread");
        handlerThread.start();
        Looper myLooper = handlerThread.getLooper();
        handler = new Handler(myLooper);

        // PayloadManager is created on the handler thread rather than on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                payloadManager = PayloadManager.getInstance(context);

            }
        });


        handler.post(new Runnable() {
            @Override
            public void run() {
                if (payloadManager != null) {
                    payloadManager.flushPayloads(1);
                }

            }
        });

        GetConfigBean initialConfigData = configController.getConfig();
        if (initialConfigData != null && initialConfigData.getSdk() != null) {
            if (initialConfigData.getSdk().getStopSdkInit().equals("1")) {
            }
        }


    }


    public static synchronized SdkController getInstance(Context context) {
        if (instance == null) {
            instance = new SdkController(context);
        }
        return instance;
    }


    private void resetConfig() {
        SDKAttributes sdkAttribute = new SDKAttributes();
        EventAttributes eventAttribute = new EventAttributes();
        GetConfigBean configBean = new GetConfigBean();
        configBean.setEvent(eventAttribute);
        configBean.setSdk(sdkAttribute);
        configController.setConfig(configBean);
    }

    public void enqueuePayload(String stage, String[] values, HashMap<String, String> attributes) {
        // The stage becomes the payload's action, and values[0..2] become section, type and entry
        // point, so values needs at least three entries.
        String[] eventVals = new String[]{stage, values[0], values[1], values[2]};
        payloadData = new PayloadData(eventVals, attributes);
        // The first handler post may not have run yet; getInstance is synchronized, so both paths
        // get the same instance.
        if (payloadManager == null) {
            payloadManager = PayloadManager.getInstance(context);
        }

        final PayloadTask task = new PayloadTask(payloadData, payloadManager);

        // Tasks run one at a time, in the order they were posted, on the handler thread.
        handler.post(task);
    }


}
