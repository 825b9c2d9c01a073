package com.samsung.android.mfi.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.mfi.utils.Utils;

public class WidgetEnableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MFIAppWidget", "WidgetEnableReceiver - onReceive(): " + action);
        // Cancels the widget notification only when the enable action arrives and getInstallState
        // returns 0. Any other action or state is ignored.
        if ("com.samsung.android.mfi.ACTION_ENABLE_WIDGET".equals(action) && Utils.getInstallState(context) == 0) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.cancel(Utils.NOTIFICATION_ID);
        }
    }
}
