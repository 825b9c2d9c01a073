/*
 * Schedules and runs a persisted periodic GcmNetworkManager task that flushes stored payloads.
 * scheduleRepeatGCMTaskService reads the config to choose the period and to decide whether to
 * schedule at all. onRunTask, called by GcmNetworkManager on each run, either cancels the task or
 * calls flushPayloads(2), depending on the config and the payload count. Scheduling, running and
 * cancelling all share GCM_REPEAT_TAG, so they act on one task. The task cancels itself once the
 * database is empty, so flushing resumes only after scheduleRepeatGCMTaskService is called again.
 */
package com.sec.aegis.utils.service;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.PayloadManager;
import com.sec.aegis.database.DatabaseHelper;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.SDKUtils;

public class AegisGCMTaskService extends GcmTaskService {
    private static final String TAG = AegisGCMTaskService.class.getName();
    /**
     * With setUpdateCurrent(true), scheduling again under this tag replaces the existing task, so
     * repeated calls don't stack.
     */
    private static final String GCM_REPEAT_TAG = "AegisGCMTaskService_Repeat_Task";


    /**
     * Cancels only the task with this tag for this service class.
     */
    private static void cancelRepeatGCMTaskService(Context mContext) {

        AppLogger.debug(TAG, "Service cancelled");

        GcmNetworkManager.getInstance(mContext)
                .cancelTask(GCM_REPEAT_TAG, AegisGCMTaskService.class);

    }

    /**
     * The period defaults to 24 hours and is overridden by the config's gcmTaskServiceInterval
     * when it is numeric. The task is scheduled only when the config reports stopSDKInit "0".
     */
    public static void scheduleRepeatGCMTaskService(Context mContext) {

        try {

            int repeatTime = 24;

            GetConfigBean getConfigBean = ConfigController.getInstance(mContext).getConfig();

            if (getConfigBean != null && getConfigBean.getSdk() != null) {

                // A result of -1 is treated as no usable value and keeps the 24-hour default.
                int configRepeatTime = SDKUtils.isNumeric(getConfigBean.getSdk().getGcmTaskServiceInterval());

                if (configRepeatTime != -1) {
                    repeatTime = configRepeatTime;
                }
            }


            // Converts hours to the seconds PeriodicTask expects; an interval of 6 gives 21600,
            // and the default gives 86400.
            long period = repeatTime * 60 * 60;

            // Flex 0 leaves no early window inside each period, and setPersisted keeps the task
            // across device reboots.
            PeriodicTask task = new PeriodicTask.Builder()
                    .setService(AegisGCMTaskService.class)
                    .setPeriod(period)
                    .setFlex(0)
                    .setTag(GCM_REPEAT_TAG)
                    .setPersisted(true)
                    .setUpdateCurrent(true)
                    .setRequiresCharging(false)
                    .setRequiredNetwork(0)
                    .build();

            // A missing config or sdk section, or any stopSDKInit other than "0", skips scheduling
            // even though the task was already built.
            if (getConfigBean == null || getConfigBean.getSdk() == null
                    || !getConfigBean.getSdk().getStopSdkInit().equals("0")) {

                AppLogger.debug(TAG, "SDK Initialization Stopped, GCMTaskService not scheduled");

                return;
            }

            GcmNetworkManager.getInstance(mContext).schedule(task);
            AppLogger.debug(TAG, "scheduleRepeatGCMTaskService Success");

        } catch (Exception e) {
            // Any failure here, including a null stopSDKInit value reaching equals, is logged, and
            // nothing further is scheduled.
            AppLogger.error(TAG, "scheduleRepeatGCMTaskService Failure");
            AppLogger.printStacktrace(e);
        }
    }

    @Override
    public void onCreate() {
        AppLogger.debug(TAG, "Service created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(TAG, "Service destroyed");
        super.onDestroy();
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        AppLogger.debug(TAG, "onRunTask");

        // Only stopSDKInit "1" cancels here. Other values fall through to the flush below.
        GetConfigBean getConfigBean = ConfigController.getInstance(getApplicationContext()).getConfig();
        if (getConfigBean != null && getConfigBean.getSdk() != null
                && getConfigBean.getSdk().getStopSdkInit().equals("1")) {

            AppLogger.debug(TAG, "SDK Initialization Stopped, cancelRepeatGCMTaskService Called ");
            cancelRepeatGCMTaskService(getApplicationContext());
            // RESULT_SUCCESS tells GcmNetworkManager the run finished, so it is not retried.
            return GcmNetworkManager.RESULT_SUCCESS;
        }
        // Runs with any other tag do nothing and still report success.
        if (taskParams.getTag().equals(GCM_REPEAT_TAG)) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            if (databaseHelper != null) {
                int dbCount = databaseHelper.countPayloads();
                AppLogger.debug(TAG, "count before GCMTaskService Called " + dbCount);

                // A nonzero count flushes with mode 2; a count of zero cancels the repeating task,
                // so an empty database stops further runs.
                if (dbCount != 0) {
                    PayloadManager.getInstance(getApplicationContext())
                            .flushPayloads(2);
                } else {
                    AppLogger.debug(TAG, "No DB entries, cancelRepeatGCMTaskService Called ");
                    cancelRepeatGCMTaskService(getApplicationContext());
                }
            }
        }
        return GcmNetworkManager.RESULT_SUCCESS;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


}
