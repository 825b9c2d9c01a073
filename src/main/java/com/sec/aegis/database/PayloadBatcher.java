/*
 * Groups stored payloads into batches and hands finished batches to a listener. Each added payload
 * is written at once. The open batch is tracked as an id range with a size, and when the size
 * reaches the configured event limit the whole range is stamped with the current time as its
 * logTime, which closes it. Stamped groups are read back one logTime at a time, oldest first, by
 * sendLoggedPayloads or flush. removeByLogTime deletes a group once the caller is done with it.
 * entryCount mirrors the table's row count and triggers eviction of the oldest group when it
 * passes the offline limit.
 */
package com.sec.aegis.database;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.PayloadBatchListener;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.SDKUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Batches events into payloads based on entries count ( read from get config ) and send them to server.
 */
public class PayloadBatcher {

    private static final String logTag = PayloadBatcher.class.getSimpleName();

    private static PayloadBatcher instance;
    private DatabaseHelper dbHelper;
    private ConfigController configController;

    /**
     * batchStartId of -1 means no batch is open; batchEndId is the last inserted id; batchSize
     * counts rows in the open batch.
     */
    private int batchStartId, batchEndId, batchSize;
    /**
     * Row count kept in memory: seeded from the table, raised by each insert, lowered by removals.
     */
    private int entryCount = 0;

    private PayloadBatcher(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        // Config is read on each insert, so later config changes reach this instance.
        this.configController = ConfigController.getInstance(context);
        // Start with no open batch, so the first addPayload opens one.
        batchStartId = -1;
        batchEndId = 0;
        batchSize = 0;
        // Rows left from an earlier run count toward the cap. Any of them still unstamped are not
        // part of the open range, and only flush stamps them.
        entryCount = dbHelper.countPayloads();
        AppLogger.info(logTag, "Pre existing DB entries count: " + entryCount);
    }

    /**
     * The first caller's context decides which DatabaseHelper and ConfigController this instance
     * keeps.
     */
    public static synchronized PayloadBatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PayloadBatcher(context);
        }
        return instance;
    }

    private void stampLogTimeRange(Integer batchStartId, Integer batchEndId, Long logTime){
        dbHelper.stampLogTimeRange(batchStartId, batchEndId, logTime);
    }

    private List<PayloadBean.Payload> loadPayloadsByLogTime(Long logTime){
        return dbHelper.findPayloadsByLogTime(logTime);
    }

    /**
     * Sends only stamped groups, one listener call per logTime, and deletes nothing. Unless the
     * caller calls removeByLogTime after a successful send, the same groups are found and sent
     * again on the next call.
     */
    public void sendLoggedPayloads(PayloadBatchListener payloadBatchListener) throws SQLException {
        List<PayloadBean.Payload> distinctLogTimePayloads = dbHelper.findDistinctLogTimes();
        if(distinctLogTimePayloads != null) {
            for(PayloadBean.Payload distinctLogTimePayload : distinctLogTimePayloads){
                Long logtime = distinctLogTimePayload.getLogTime();
                // findDistinctLogTimes already leaves out null logTimes, so this check only guards
                // the loop.
                if(logtime != null){
                    List<PayloadBean.Payload> payloadList = loadPayloadsByLogTime(logtime);
                    if(payloadList != null && !payloadList.isEmpty()){
                        AppLogger.info(logTag, "Sending payloads with logtime Batch to the server" + payloadList);
                        payloadBatchListener.onPayloadsReady(payloadList);
                    }
                }
            }
        }
    }

    public void removeByLogTime(Long logTime) {
        int removedEntryCount = dbHelper.deleteByLogTime(logTime);
        // On a failed delete deleteByLogTime reports 0, so entryCount stays unchanged.
        entryCount -= removedEntryCount;
        AppLogger.info(logTag, "Entries removed from DB: " + removedEntryCount + " Current entries remaining: " + entryCount);
    }

    /**
     * Returns true only when this call closed a batch. Insert errors are logged and give false.
     */
    public boolean addPayload(PayloadBean.Payload payload) {
        boolean result = false;

        try {
            GetConfigBean config = configController.getConfig();
            dbHelper.insertPayload(payload);
            entryCount++;
            // First payload of a new batch. The cap check runs only here, once per batch, not on
            // every insert.
            if (batchStartId == -1) {
                batchStartId = payload.getId();
                batchSize = 0;
                // With no config the limit stays 0, so any positive entryCount passes the check
                // below. For example, with entryCount 1 the oldest stamped group, if any, is
                // evicted.
                int database_max_size = 0;
                if (config != null && config.getSdk() != null) {
                    database_max_size = SDKUtils.isNumeric(config.getSdk().getOfflineDbLimit());
                    if(database_max_size == -1){
                        // A parsed limit of -1 falls back to a cap of 5000 rows.
                        database_max_size = 5000;
                    }
                }

                // With a cap of 5000, a batch starting when entryCount reaches 5001 deletes every
                // row of the earliest logTime.
                if (entryCount > database_max_size) {
                    List<PayloadBean.Payload> distinctLogTimePayloads = dbHelper.findDistinctLogTimes();
                    if (distinctLogTimePayloads != null && !distinctLogTimePayloads.isEmpty()) {
                        // Removes the oldest closed batch, one log-time group per check, so the
                        // table can still sit above the cap afterwards.
                        Long earliestLogTime = distinctLogTimePayloads.get(0).getLogTime();
                        removeByLogTime(earliestLogTime);
                    }
                }
            }
            // A later stamp covers every id from batchStartId to here inclusive, so rows with ids
            // in between that came from other paths are stamped too.
            batchEndId = payload.getId();
            batchSize++;

            // Without a config the batch is never closed here
            if (config != null && config.getSdk() != null) {
                int log_batch_size = SDKUtils.isNumeric(config.getSdk().getEventLimit());
                if(log_batch_size == -1){
                    // A parsed limit of -1 falls back to 50 events. With a limit of 3, adding ids
                    // 7, 8 and 9 makes batchSize 3 on the third call; ids 7..9 are stamped and
                    // true is returned.
                    log_batch_size = 50;
                }

                if (batchSize >= log_batch_size) {
                    // The whole range shares one timestamp. Two batches closed in the same
                    // millisecond share a logTime and are sent and removed as one group.
                    Long logTime = System.currentTimeMillis();
                    AppLogger.info(logTag, "A Batch of events is completed, updating the payload with log time: " + logTime);
                    stampLogTimeRange(batchStartId, batchEndId, logTime);
                    // Reset so the next add opens a new range; entryCount is kept because the rows
                    // remain.
                    batchStartId = -1;
                    batchSize = 0;
                    result = true;
                }
            }
        } catch (Exception e) {
            AppLogger.error(logTag, "Failed to insert payload: " + e.getMessage());
        }

        return result;
    }

    /**
     * Closes any unstamped rows with the current time, then sends every stamped group. Like
     * sendLoggedPayloads, it deletes nothing.
     */
    public void flush(PayloadBatchListener payloadBatchListener) throws SQLException {

        List<PayloadBean.Payload> payloadList = dbHelper.findPayloadsWithoutLogTime();
        if(payloadList != null && !payloadList.isEmpty()){
            // The range runs from the first to the last row in query order; the ids are cast back
            // to int because stampLogTimeRange takes Integer.
            long startBatchId = payloadList.get(0).getId();
            long endBatchId = payloadList.get(payloadList.size()-1).getId();
            stampLogTimeRange((int)startBatchId, (int)endBatchId, System.currentTimeMillis());
        } else {
            AppLogger.info(logTag, "No DB entries without logtime");
        }

        List<PayloadBean.Payload> distinctLogTimePayloads = dbHelper.findDistinctLogTimes();
        if(distinctLogTimePayloads != null) {
            for(PayloadBean.Payload distinctLogTimePayload : distinctLogTimePayloads){
                Long logtime = distinctLogTimePayload.getLogTime();
                if(logtime != null){
                    List<PayloadBean.Payload> payloadsList = loadPayloadsByLogTime(logtime);
                    if(payloadsList != null && !payloadsList.isEmpty()){
                        AppLogger.info(logTag, "Sending payloads with logtime to the server");
                        payloadBatchListener.onPayloadsReady(payloadsList);
                    }
                }
            }
        }
        // Clears the in-memory batch so the next addPayload starts a fresh range; entryCount is
        // untouched since the rows stay until removed.
        batchStartId = -1;
        batchEndId = 0;
        batchSize = 0;
    }

}
