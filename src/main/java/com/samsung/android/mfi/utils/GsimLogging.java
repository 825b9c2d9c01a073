/*
 * Sends feature usage log entries to the context provider package by broadcast. Each insertLog
 * builds a ContentValues row with app_id, feature, and an optional extra and value. It broadcasts
 * the row in the data extra with the survey action. This happens only when the context is non-null
 * and the floating feature survey mode flag is true. The overloads without a value pass 0L, so
 * their rows always include value.
 */
package com.samsung.android.mfi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

public class GsimLogging {
    public static final String SFLOATING_ACTION  = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    public static final String SFLOATING_DATA    = "data";
    public static final String SFLOATING_FEATURE = "feature";
    public static final String SFLOATING_EXTRA   = "extra";
    public static final String SFLOATING_VALUE   = "value";
    public static final String SFLOATING_PKG     = "com.samsung.android.providers.context";
    public static final String FLOATING_GSIM     = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    public static final String SFLOATING_APPID   = "app_id";
    public static final String SM_LOGGING_APPID  = "com.samsung.android.mfi";
    private static final String TAG = "MFIAppWidget";

    public GsimLogging() {}
    
    public static void insertLog(Context context, String feature) {   
        insertLog(context, feature, 0L);
    }

    public static void insertLog(Context context, String feature, long value) {
        if (context != null) {           
            // The call does nothing when the floating feature instance is null or the survey mode
            // flag is false.
            if (SemFloatingFeature.getInstance() != null 
                    && SemFloatingFeature.getInstance().getBoolean(FLOATING_GSIM)) {
                
                ContentValues newlyInsertedRow = new ContentValues();
                newlyInsertedRow.put(SFLOATING_APPID, SM_LOGGING_APPID);
                newlyInsertedRow.put(SFLOATING_FEATURE, feature);
                // A negative value leaves the value column out: insertLog(ctx, "X", -1L) sends
                // only app_id and feature.
                if (value >= 0) {
                    newlyInsertedRow.put(SFLOATING_VALUE, value);
                }
                
                Log.d(TAG, "insertLog : " + feature +" / "+ value);
                Intent it = new Intent();
                it.setAction(SFLOATING_ACTION);
                it.putExtra(SFLOATING_DATA, newlyInsertedRow);
                // setPackage limits delivery of the broadcast to receivers in the context provider
                // package.
                it.setPackage(SFLOATING_PKG);
                context.sendBroadcast(it);
            }
        }
    }
    
    public static void insertLog(Context context, String feature, String extra) {
        insertLog(context, feature, extra, 0L);
    }

    /**
     * Unlike the feature-only overloads, this leaves a null feature or extra out of the row
     * instead of putting it as null.
     */
    public static void insertLog(Context context, String feature, String extra, long value) {        
        if(context!=null) {
            if (SemFloatingFeature.getInstance() != null 
                    && SemFloatingFeature.getInstance().getBoolean(FLOATING_GSIM)) {
                ContentValues newlyInsertedRow = new ContentValues();
                newlyInsertedRow.put(SFLOATING_APPID, SM_LOGGING_APPID);

                if (feature != null) {
                    newlyInsertedRow.put(SFLOATING_FEATURE, feature);
                }
                if (extra != null) {
                    newlyInsertedRow.put(SFLOATING_EXTRA, extra);
                }
                if (value >= 0) {
                    newlyInsertedRow.put(SFLOATING_VALUE, value);
                }
                
                Log.d(TAG, "insertLog : " + feature + " / " + extra + " / " + value);
                Intent it = new Intent();
                it.setAction(SFLOATING_ACTION);
                it.putExtra(SFLOATING_DATA, newlyInsertedRow);
                it.setPackage(SFLOATING_PKG);
                context.sendBroadcast(it);
            }
        }
    }
}
