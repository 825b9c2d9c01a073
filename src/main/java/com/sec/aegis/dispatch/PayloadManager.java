/*
 * Stores built payloads and sends them as merged batches. PayloadTask calls buildPayload and then
 * savePayload, and a successful store asks PayloadBatcher to send logged payloads with this
 * singleton as the listener, so batches come back through onPayloadsReady. Each batch is merged
 * into one PayloadBean with device attributes and, when flagged, profile attributes. It is
 * enqueued through ApiClient only when network, battery, config and the configured network type
 * allow it. sentTimestamps holds the first log time of each batch in flight, so a repeat is
 * skipped until removeSent clears it.
 */
package com.sec.aegis.dispatch;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.beans.PayloadBean.Payload;
import com.sec.aegis.database.PayloadBatcher;
import com.sec.aegis.network.ApiClient;
import com.sec.aegis.network.RetryCallback;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.NetworkType;
import com.sec.aegis.utils.SDKUtils;
import com.sec.aegis.utils.profileInfo.ProfileInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Callback;

public class PayloadManager implements PayloadBatchListener {

    private static PayloadManager instance;
    private PayloadBuilder payloadBuilder;
    private ApiClient apiClient;
    private Context context;
    private PayloadBatcher payloadStore;

    private static final String tag = PayloadManager.class
            .getSimpleName();

    /**
     * Wrapped in a synchronized list so that adds, membership checks and removals coming from
     * different threads do not corrupt it.
     */
    private List<Long> sentTimestamps = Collections
            .synchronizedList(new ArrayList<>());

    private PayloadManager(Context context) {
        this.context = context;
        apiClient = ApiClient.getInstance(this.context);
        payloadBuilder = PayloadBuilder.getInstance(this.context);
        payloadStore = PayloadBatcher.getInstance(this.context);

    }

    public static synchronized PayloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayloadManager(context);
        }
        return instance;
    }


    private void sendPayloadsInBatches() {
        try {
            AppLogger.debug(tag, " sending Payloads In Batches");
            // Passes the singleton as the listener, so ready batches arrive at onPayloadsReady;
            // failures are only logged.
            payloadStore.sendLoggedPayloads(instance);


        } catch (SQLException e) {
            AppLogger.printStacktrace(e);

        } catch (Exception e) {
            AppLogger.printStacktrace(e);
        }
    }

    private void enqueueRequest(Callback retryCallback,
                                PayloadBean payload) {
        // With no client, the request is dropped silently.
        if (apiClient != null) {
            apiClient.sendPayload(retryCallback, payload);
        }
    }

    //called by payloadTask in sdk controller
    public Payload buildPayload(PayloadData payloadData) {
        return payloadBuilder.buildPayload(payloadData);
    }

    /*
     * sends the payloads remaining in the database
     */

    public void flushPayloads(int mode) {
        // The task runs on AsyncTask's shared executor. Mode 1 sends only when more than five
        // payloads are stored, and any other mode sends all of them.
        if (payloadStore != null && instance != null) {
            AsyncTask.execute(new RemainingPayloadsTask(payloadStore, instance,
                    mode, context));
        }

    }

    //called by the payloadTask in sdk controller
    public void savePayload(Payload payload) {

        if (payloadStore == null) {
            payloadStore = PayloadBatcher.getInstance(context);
        }

        // Sending is attempted only when the store reports that the payload was added.
        boolean isAdded = payloadStore.addPayload(payload);
        AppLogger.debug(tag, "PayLoad manager new PayLoad registered into DB " + payload.getId());

        if (isAdded) {
            sendPayloadsInBatches();
        }

    }


    /**
     * The argument is a Long, so List.remove(Object) is called and the entry is matched by value,
     * not by index.
     */
    public void removeSent(Long logTime) {
        if (sentTimestamps != null) {
            sentTimestamps.remove(logTime);
        }
    }

    @Override
    public void onPayloadsReady(List<Payload> payloads) {
        try {
            // The config is read for each batch, so a config fetched after this instance was made
            // applies too.
            GetConfigBean config = ConfigController.getInstance(context).getConfig();
            // Same defaults and the same rule for overriding them (a -1 keeps the default) as in
            // ConfigFetchTask.
            int MAX_RETRY_COUNT = 3;
            int RETRY_OFFSET = 300;
            int RETRY_RANDOM = 120;
            if (config != null && config.getSdk() != null) {
                int configRetry = SDKUtils.isNumeric(config.getSdk().getRetryCount());
                if (configRetry != -1) {
                    MAX_RETRY_COUNT = configRetry;
                }
                int configRetryOffset = SDKUtils.isNumeric(config.getSdk().getRetryOffset());
                if (configRetryOffset != -1) {
                    RETRY_OFFSET = configRetryOffset;
                }
                int configRetryRandom = SDKUtils.isNumeric(config.getSdk().getRetryRandom());
                if (configRetryRandom != -1) {
                    RETRY_RANDOM = configRetryRandom;
                }
            }

            if (payloads != null) {

                PayloadBean mergedPayload = new PayloadBean();
                // Assumes a non-empty list; an empty one throws, and the exception is caught and
                // logged below.
                Payload firstPayload = payloads.get(0);
                // When the first payload has no log time, the current time is used and the
                // duplicate check below is skipped.
                Long logTime = firstPayload.getLogTime()!=null?firstPayload.getLogTime():System.currentTimeMillis();
                if (firstPayload.getLogTime()!=null) {
                    logTime = firstPayload.getLogTime();
                    // A batch whose first log time is already in flight is dropped whole.
                    if (sentTimestamps.contains(logTime)) {
                        AppLogger.debug(tag, "Already sent this log, waiting for response: " + logTime);
                        return;
                    }
                }

                mergedPayload = payloadBuilder.attachEventAttributes(mergedPayload, logTime,context);

                // profile attributes are attached once, when flagged
                if (ProfileInfo.getInstance(context).isSendProfile()) {
                    ProfileInfo.getInstance(context).getProfileAttributes(mergedPayload);
                    AppLogger.debug(tag, "Sending User Profile Attributes" +  mergedPayload.getProfileAttributes());
                }

                for (Payload payload : payloads) {
                    mergedPayload.addEvent(payload);

                }

                // In this case the merged bean is discarded and nothing is added to
                // sentTimestamps, so a later batch with the same log time can still go out.
                if (!SDKUtils.isNetworkAvailable(context) || !SDKUtils.isBatteryAvailable(context)|| config==null || config.getSdk()==null) {
                    return;
                }
                String networkEnabled = config.getSdk().getNetworkTypeToSendAnalytics();
                AppLogger.debug(tag,"Connected Network Type :"+networkEnabled);
                // A value equal to NETWORK_ALWAYS's name sends on any connection; otherwise it
                // must equal the current type from SDKUtils.getNetWorkType. A null setting throws
                // and is caught below.
                if (networkEnabled.equals(NetworkType.NETWORK_ALWAYS.getName())
                        || networkEnabled.equals(SDKUtils.getNetWorkType(context))) {
                    // Recorded before the request is enqueued, so a second callback for the same
                    // batch is rejected while this one is in flight; RetryCallback gets the same
                    // logTime key that removeSent takes.
                    sentTimestamps.add(logTime);
                    // The profile flag is cleared only when a batch goes out, so a batch held back
                    // above leaves the profile for the next one.
                    ProfileInfo.getInstance(context).setSendProfile(false);
                    AppLogger.debug(tag, "sending a payload with log time as: " + logTime);
                    enqueueRequest(new RetryCallback(MAX_RETRY_COUNT, RETRY_OFFSET, RETRY_RANDOM, context,
                            AegisConstants.RequestType.PAYLOAD_REQ, logTime), mergedPayload);

                }
            }
        } catch (Exception e) {
            // Any failure here, including an empty batch or a missing network setting, is only
            // logged.
            AppLogger.error(tag, "mergePayloads on payload Failure");
            AppLogger.printStacktrace(e);
        }
    }

}
