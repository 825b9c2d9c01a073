package com.sec.aegis.utils.service;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.PayloadManager;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.SDKUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AegisPauseEventPushTimer {

    private static final String TAG = AegisPauseEventPushTimer.class.getSimpleName();
    /**
     * A single shared timer for the whole process. Access goes through the synchronized static
     * methods.
     */
    private static volatile Timer mTimer = null;

    private AegisPauseEventPushTimer() {
    }

    static String getTag() {
        return TAG;
    }

    /**
     * One-shot flush timer that fires after the pause timeout. The default is 30 minutes,
     * overridden by the config's waitTimeInPause when numeric. Any pending timer is cancelled first,
     * so at most one flush is waiting.
     */
    public synchronized static void startSendPayLoadTimerOnPause(final Context mContext) {
        int timeOut = 30;

        GetConfigBean getConfigBean = ConfigController.getInstance(mContext).getConfig();

        if (getConfigBean != null && getConfigBean.getSdk() != null) {
            int configTimeOut = SDKUtils.isNumeric(getConfigBean.getSdk().getWaitTimeInPause());

            if (configTimeOut != -1) {
                timeOut = configTimeOut;
            }

        }

        // Converts minutes to milliseconds, so 30 becomes 1,800,000.
        final int finalTimeOut = timeOut * 60 * 1000;

        AppLogger.debug(TAG, "startSendPayLoadTimerOnPause Called. Time Out = " + finalTimeOut + "Milli Secs");
        stopSendPayLoadTimerOnPause();
        final Timer timer = new Timer();
        mTimer = timer;

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                AppLogger.debug(getTag(), "Sending all payloads pending");
                PayloadManager.getInstance(mContext).flushPayloads(3);
                // Only this task's own timer ends here; a newer one started meanwhile stays.
                timer.cancel();


            }
        }, finalTimeOut);

    }


    public synchronized static void stopSendPayLoadTimerOnPause() {
        AppLogger.debug(TAG, "stopSendPayLoadTimer Called");
        if (mTimer != null) {
            AppLogger.info(TAG, "Timer closed... " + mTimer);
            mTimer.cancel();
        }
        // Cleared so the next start builds a new Timer. A cancelled java.util.Timer cannot accept
        // new tasks.
        mTimer = null;
    }
}
