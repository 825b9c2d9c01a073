/*
 * Runnable that asks the server for a fresh configuration at most a limited number of times per
 * rolling day, then schedules the repeating background task. run first checks and updates a sync
 * window kept in SdkPreferences as a start time plus a count. Only when the window allows does
 * fetchConfig start the request, using a RetryCallback whose count, offset and random spread come
 * from the cached config and default to 3, 300 and 120. An exception at any step, including
 * scheduling, is only logged, and an exception before scheduling skips it.
 */
package com.sec.aegis.dispatch;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.network.ApiClient;
import com.sec.aegis.network.RetryCallback;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.SDKUtils;
import com.sec.aegis.utils.service.AegisGCMTaskService;

import java.util.concurrent.TimeUnit;

public class ConfigFetchTask implements Runnable {
    private static String tag = ConfigFetchTask.class.getSimpleName();
    private Context context;
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);


    public ConfigFetchTask(Context context) {
        this.context = context;
    }

    private void fetchConfig() {
        ApiClient apiClient = ApiClient.getInstance(context);
        GetConfigBean config = ConfigController.getInstance(context).getConfig();
        int MAX_RETRY_COUNT = 3;
        int RETRY_OFFSET = 300;
        int RETRY_RANDOM = 120;
        if (config != null && config.getSdk() != null) {
            // A -1 result from SDKUtils.isNumeric keeps the default, so a config field that is not
            // numeric falls back to it.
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
        apiClient.fetchConfig(new RetryCallback(MAX_RETRY_COUNT, RETRY_OFFSET, RETRY_RANDOM, context,
                AegisConstants.RequestType.CONFIG_REQ, null));

    }

    /**
     * Example with a limit of 1: the first call at time T with stored time 0 starts a new window,
     * stores T and count 1, and returns true. A call at T plus one hour finds count 1 >= 1 and
     * returns false. A call at T plus 25 hours, or one made while the stored time is in the future
     * (negative elapsed time), resets the window and returns true.
     */
    private boolean checkDailyLimit(int configSyncCount) {
        long now = System.currentTimeMillis();
        long elapsedTime = now - SdkPreferences.getInstance(context).getConfigSyncTime();
        if (SdkPreferences.getInstance(context).getConfigSyncTime() != 0 && elapsedTime >= 0 && elapsedTime < ONE_DAY_MILLIS) {
            if (SdkPreferences.getInstance(context).getConfigSyncCount() >= configSyncCount) {
                AppLogger.debug(tag, Integer.toString(SdkPreferences.getInstance(context).getConfigSyncCount()));
                return false;
            } else {
                int incrementCount = SdkPreferences.getInstance(context).getConfigSyncCount() + 1;
                AppLogger.debug(tag, Integer.toString(SdkPreferences.getInstance(context).getConfigSyncCount()));
                SdkPreferences.getInstance(context).setConfigSyncCount(incrementCount);
            }
        } else {
            AppLogger.debug(tag, "new  day");
            SdkPreferences.getInstance(context).setConfigSyncTime(now);
            SdkPreferences.getInstance(context).setConfigSyncCount(1);
        }

        return true;

    }


    @Override
    public void run() {
        try {
            // A limit of 1 allows one fetch per one-day window.
            if (checkDailyLimit(1)) {
                fetchConfig();
            }
            // Scheduling runs whether or not the fetch was allowed.
            AegisGCMTaskService.scheduleRepeatGCMTaskService(context);
        } catch (Exception e) {
            AppLogger.error(tag, "Failed to get Configurations: " + e.getMessage());
        }

    }


}
