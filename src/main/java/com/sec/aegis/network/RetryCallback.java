/*
 * Handles the result of a config or payload request and retries failed ones with growing delays. A
 * transport failure or a non-2xx response posts a clone of the same call on a Handler, reusing
 * this object so the attempt counter carries over. Once maxRetries retries have been scheduled,
 * the next failure gives up. A successful config request stores a complete config in
 * ConfigController. A successful payload request deletes the rows with that log time from
 * PayloadBatcher and calls PayloadManager.removeSent for it.
 */
package com.sec.aegis.network;

import android.content.Context;
import android.os.Handler;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.database.PayloadBatcher;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.PayloadManager;
import com.sec.aegis.utils.AppLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetryCallback<T> implements Callback<T> {

    private static final String TAG = RetryCallback.class.getSimpleName();
    /**
     * These starting values are always replaced by the constructor arguments.
     */
    private int maxRetries = 3;
    private int baseDelaySeconds = 300;
    private int jitterSeconds = 120;
    /**
     * Counts retries already scheduled. Every clone is enqueued with this same object, so the
     * count spans all attempts, and one instance must not serve two unrelated calls.
     */
    private int retryAttempts = 0;
    private Context context;
    private AegisConstants.RequestType requestType;
    /**
     * Identifies the payload batch to clean up. When it is null, both the success and the give-up
     * paths skip cleanup.
     */
    private Long logTime;

    public RetryCallback(int maxRetries, int baseDelaySeconds, int jitterSeconds, Context context, AegisConstants.RequestType requestType, Long logTime) {
        this.maxRetries = maxRetries;
        this.baseDelaySeconds = baseDelaySeconds;
        this.jitterSeconds = jitterSeconds;
        this.context = context;
        this.requestType = requestType;
        this.logTime = logTime;
    }

    /**
     * On giving up, only PayloadManager.removeSent is called and PayloadBatcher rows stay in
     * place, unlike on success. Config requests are just logged.
     */
    private void onRetriesExhausted() {
        AppLogger.debug(TAG, "failed even after retry");
        if (requestType == AegisConstants.RequestType.PAYLOAD_REQ && context != null) {
            if (logTime != null)
                PayloadManager.getInstance(context).removeSent(logTime);
        }
    }

    private void retryCall(Call<T> call) {
        // A Retrofit Call can be executed only once, so each retry sends a fresh clone.
        call.clone().enqueue(this);
    }

    private void handleConfigResponse(Response response) {
        ConfigController configController = ConfigController.getInstance(context);

        GetConfigBean configBean = (GetConfigBean) response.body();
        // The config is stored only when both the sdk and event sections are present. A partial
        // body is ignored without a retry, because the response itself was successful.
        if (configBean != null && configBean.getSdk() != null && configBean.getEvent() != null) {
            configController.setConfig(configBean);
        }
    }

    private void handlePayloadSuccess() {
        PayloadBatcher batcher = PayloadBatcher.getInstance(context);

        if (context != null && logTime != null) {
            AppLogger.info(TAG, "Payloads successfully notified to server, removing from DB " + logTime);
            batcher.removeByLogTime(logTime);
            PayloadManager.getInstance(context).removeSent(logTime);
        }
    }

    private void scheduleRetry(final Call<T> call) {
        // Attempts are counted before the delay is computed, so the first retry uses exponent 0.
        if (retryAttempts < maxRetries) {
            retryAttempts++;
            // Exponential backoff plus a random jitter
            int min = 1;
            double randomDelay = Math.random() * jitterSeconds * 1000 + min;
            // Worked example with base 300 and jitter 120: retry 1 waits 300000 ms plus 1 to
            // 120001 ms, retry 2 waits 600000 ms plus jitter, and retry 3 waits 1200000 ms plus
            // jitter. With maxRetries 3, the following failure calls onRetriesExhausted.
            int delay = (int) (baseDelaySeconds * 1000 * Math.pow(2, Math.max(0, retryAttempts - 1)) + randomDelay);

            // A Handler created without arguments binds to the calling thread's Looper, so this
            // must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryCall(call);
                }
            }, delay);
        } else onRetriesExhausted();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        scheduleRetry(call);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.isSuccessful()) {
                if (requestType == AegisConstants.RequestType.CONFIG_REQ) {
                    handleConfigResponse(response);
                } else if (requestType == AegisConstants.RequestType.PAYLOAD_REQ) {
                    handlePayloadSuccess();
                }
            } else {
                // Non-2xx responses are retried in the same way as transport failures.
                scheduleRetry(call);
            }
        } catch (Exception e) {
            // An exception thrown while handling a response is only logged and triggers no retry.
            AppLogger.error(TAG, "mergePayloads onFailure");
            AppLogger.printStacktrace(e);
        }
    }
}
