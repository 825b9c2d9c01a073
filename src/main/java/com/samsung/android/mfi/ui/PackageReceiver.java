/*
 * Handles package install and removal broadcasts. It clears any stored preference tied to the
 * package and logs an analytics event for tracked packages. It then sends one of two
 * permission-guarded broadcasts so that either the widget or its data refreshes.
 */
package com.samsung.android.mfi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.samsung.android.mfi.Manifest;
import com.samsung.android.mfi.utils.GsimLogging;
import com.samsung.android.mfi.utils.SaLogging;
import com.samsung.android.mfi.utils.Utils;

/**
 * PackageReceiver broadcast handling on package removed and added
 */

public class PackageReceiver extends BroadcastReceiver {
    public static final String MFI_PREFERECES = "mfi_prefereces";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data URI has the form package:com.example.app, so splitting on ':' and taking index
        // 1 gives com.example.app.
        String packageInfo = intent.getData().toString().split(":")[1];
        String eventId;

        Log.d("MFIAppWidget", "PackageReceiver - onReceive(): " + action + " : packageInfo:" + packageInfo);

        // Utils maps the package to a preference key, and a null result means there is nothing to
        // clear.
        String packagekey = Utils.getKeyFromPackage(context, packageInfo);

        if (packagekey != null) {
            SharedPreferences preferences = context.getSharedPreferences(MFI_PREFERECES, Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            // commit writes synchronously, so the removal is stored before the broadcasts below
            // are sent.
            editor.remove(packagekey).commit();
        }

        // Only packages for which SaLogging.getEventID returns non-null are logged. Install and
        // removal each send their own event id to both SaLogging and GsimLogging.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (SaLogging.getEventID(packageInfo) != null) {
                eventId = "1029";
                SaLogging.sendSAEventLog("101", eventId, packageInfo);
                GsimLogging.insertLog(context, eventId, packageInfo);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            if (SaLogging.getEventID(packageInfo) != null) {
                eventId = "1030";
                SaLogging.sendSAEventLog("101", eventId, packageInfo);
                GsimLogging.insertLog(context, eventId, packageInfo);
            }
        }

        // The external banner provider's package triggers a widget update, and any other package
        // triggers a data update flagged with package_changed. Either broadcast reaches only
        // receivers that hold UPDATE_WIDGET.
        if ("com.mygalaxy".equals(packageInfo)) {
            Intent intentUpdateWidget = new Intent();
            intentUpdateWidget.setAction("com.samsung.android.mfi.ACTION_UPDATE_WIDGET");
            context.sendBroadcast(intentUpdateWidget, Manifest.permission.UPDATE_WIDGET);
        } else {
            Intent updateIntent = new Intent();
            updateIntent.setAction("com.samsung.android.yuva_feature.update_data");
            updateIntent.putExtra("package_changed", true);
            context.sendBroadcast(updateIntent, Manifest.permission.UPDATE_WIDGET);
        }
    }
}
