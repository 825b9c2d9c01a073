/*
 * Keeps queued event payloads in a local SQLite database through ORMLite and runs the queries the
 * batcher needs on them. A payload row is inserted with a null logTime and later stamped with a
 * logTime shared by its whole batch. Later queries list, group, count and delete rows by that
 * stamp. One helper per process comes from getInstance, and the payload DAO is created once and
 * cached. The schema is version 1, and an upgrade drops and recreates both tables, which discards
 * any queued rows.
 */
package com.sec.aegis.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.utils.AppLogger;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * ORMLite database helper.
 * Manages SQLite database with PayloadBean.Payload and GetConfigBean tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Cached DAO that getPayloadDao creates on first use; every query method in this class goes
     * through it.
     */
    private RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao;
    private static DatabaseHelper instance = null;
    private static final String logTag = DatabaseHelper.class.getSimpleName();

    private DatabaseHelper(Context context) {
        // Database file name and schema version 1; opening with a higher version runs onUpgrade.
        super(context, "aegis-sdk.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; only the first caller's
     * context is used, and later arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private RuntimeExceptionDao<PayloadBean.Payload, Integer> getPayloadDao() {
        if (payloadDao == null) {
            payloadDao = getRuntimeExceptionDao(PayloadBean.Payload.class);
        }
        return payloadDao;
    }

    /**
     * Counts every row, stamped or not. A SQLException yields 0, which looks the same as an empty
     * table.
     */
    public int countPayloads(){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        QueryBuilder<PayloadBean.Payload, Integer> payloadListBuilder = payloadDao.queryBuilder();
        try {
            payloadListBuilder.setCountOf(true);
            return (int) payloadDao.countOf(payloadListBuilder.prepare());
        } catch(SQLException e) {
            AppLogger.printStacktrace(e);
        }
        return 0;
    }

    /**
     * Returns null rather than an empty list when the query fails, so callers must check for null.
     */
    public List<PayloadBean.Payload> findPayloadsByLogTime(Long logTime){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        QueryBuilder<PayloadBean.Payload, Integer> payloadListBuilder = payloadDao.queryBuilder();
        List<PayloadBean.Payload> payloadList = null;

        try {
            payloadList = payloadDao.query(payloadListBuilder.where()
                    .eq("logTime", logTime)
                    .prepare());
        } catch(SQLException e) {
            AppLogger.printStacktrace(e);
        }

        return payloadList;
    }

    public void insertPayload(PayloadBean.Payload payload){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        // PayloadBatcher reads payload.getId() right after this call, so it depends on create
        // filling in the generated id. Failures surface as the RuntimeExceptionDao's unchecked
        // exception, not SQLException.
        payloadDao.create(payload);
    }

    /**
     * Sends one UPDATE per id across the inclusive range, so 10..12 means three statements. Ids
     * with no row change nothing, and rows already stamped in the range are overwritten. A failing
     * id is logged and the loop goes on with the next one.
     */
    public void stampLogTimeRange(Integer batchStartId, Integer batchEndId, Long logTime){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        UpdateBuilder<PayloadBean.Payload, Integer> ub = payloadDao.updateBuilder();
        for (int id = batchStartId; id <= batchEndId; id++) {
            try {
                ub.where().eq("id", id);
                ub.updateColumnValue("logTime", logTime);
                ub.update();
            } catch (SQLException e) {
                AppLogger.printStacktrace(e);
            }
        }
    }

    /**
     * The returned figure comes from the count query run before the delete, not from the delete's
     * own result. If the count itself throws, 0 is returned and nothing is deleted.
     */
    public int deleteByLogTime(Long logTime){
        int count = 0;
        try {
            RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
            QueryBuilder<PayloadBean.Payload, Integer> payloadListBuilder = payloadDao.queryBuilder();
            payloadListBuilder.setCountOf(true);
            payloadListBuilder.where().eq("logTime", logTime);
            count = (int) payloadDao.countOf(payloadListBuilder.prepare());
            DeleteBuilder<PayloadBean.Payload, Integer> deleteBuilder = payloadDao.deleteBuilder();
            deleteBuilder.where().eq("logTime", logTime);
            deleteBuilder.delete();
        } catch(SQLException e) {
            AppLogger.printStacktrace(e);
            AppLogger.info(logTag, "deletePayloadByLogTime() " + e.getMessage());
        }
        return count;
    }

    /**
     * Only the logTime column is filled in the returned objects, oldest time first. Unstamped
     * rows are left out. Returns an empty list, not null, on failure.
     */
    public List<PayloadBean.Payload> findDistinctLogTimes(){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        QueryBuilder<PayloadBean.Payload, Integer> payloadListBuilder = payloadDao.queryBuilder();
        List<PayloadBean.Payload> payloadList = Collections.emptyList();
        try {
            // PayloadBatcher relies on this ordering: it treats index 0 as the group to evict and
            // sends groups in list order.
            payloadListBuilder.distinct().selectColumns("logTime").orderBy("logTime", true)
                    .where().isNotNull("logTime");
            payloadList = payloadDao.query(payloadListBuilder.prepare());
        } catch(SQLException e) {
            AppLogger.printStacktrace(e);
        }
        return payloadList;
    }

    /**
     * Selects the rows of the batch that is still open, or rows left over from an earlier run. No
     * ordering is requested. Returns null on failure.
     */
    public List<PayloadBean.Payload> findPayloadsWithoutLogTime(){
        RuntimeExceptionDao<PayloadBean.Payload, Integer> payloadDao = getPayloadDao();
        QueryBuilder<PayloadBean.Payload, Integer> payloadListBuilder = payloadDao.queryBuilder();
        List<PayloadBean.Payload> payloadList = null;
        try {
            payloadList = payloadDao.query(payloadListBuilder.where()
                    .isNull("logTime")
                    .prepare());
        } catch(SQLException e) {
            AppLogger.printStacktrace(e);
        }
        return payloadList;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Creates the two tables on first open; an error is rethrown unchecked so the open fails
        // rather than going on without tables.
        try {
            TableUtils.createTable(connectionSource, PayloadBean.Payload.class);
            TableUtils.createTable(connectionSource, GetConfigBean.class);
        } catch (SQLException e) {
            AppLogger.printStacktrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Drops each table, ignoring errors if it is missing, then recreates it. Stored payloads
        // and config rows are lost, and errors are only logged.
        try {
            TableUtils.dropTable(connectionSource, PayloadBean.Payload.class, true);
            TableUtils.createTable(connectionSource, PayloadBean.Payload.class);
            TableUtils.dropTable(connectionSource, GetConfigBean.class, true);
            TableUtils.createTable(connectionSource, GetConfigBean.class);
        } catch (SQLException e) {
            AppLogger.printStacktrace(e);
        }
    }
}
