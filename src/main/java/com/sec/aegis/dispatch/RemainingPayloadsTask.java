/*
 * Runnable that hands all stored payloads to PayloadBatcher.flush with the manager as the
 * listener, so they reach onPayloadsReady. Mode 1 first counts the stored payloads and stops when
 * there are five or fewer, while other modes flush whatever the count. Errors are only logged.
 */
package com.sec.aegis.dispatch;

import android.content.Context;

import com.sec.aegis.database.DatabaseHelper;
import com.sec.aegis.database.PayloadBatcher;
import com.sec.aegis.utils.AppLogger;

import java.sql.SQLException;

public class RemainingPayloadsTask implements Runnable {
    private static final String tag = RemainingPayloadsTask.class
            .getSimpleName();
    PayloadManager payloadManager;
    PayloadBatcher payloadStore;
    int mode;
    Context context;

    public RemainingPayloadsTask(PayloadBatcher payloadStore,
                                 PayloadManager payloadManager, int mode, Context context) {

        this.payloadManager = payloadManager;
        this.payloadStore = payloadStore;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void run() {
        if (mode == 1) {

            int dbEntries = DatabaseHelper.getInstance(context).countPayloads();
            AppLogger.debug(tag, "current db entries " + dbEntries);
            // Example: with 5 entries it returns, and with 6 it goes on to the flush.
            if (dbEntries <= 5) {
                return;
            }
        }

        if (payloadStore != null && payloadManager != null) {
            try {
                AppLogger.debug(tag, "sending all remaining Payloads");
                payloadStore.flush(payloadManager);
            } catch (SQLException e) {
                AppLogger.printStacktrace(e);

            } catch (Exception e) {
                AppLogger.printStacktrace(e);
            }
        }

    }


}
