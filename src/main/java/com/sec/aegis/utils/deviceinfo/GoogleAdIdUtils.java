package com.sec.aegis.utils.deviceinfo;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sec.aegis.utils.AppLogger;

/**
 * Fetches the advertising ID on a thread of its own, since the client refuses the main thread, and
 * reports it through the callbacks. An ID with ad tracking limited counts as a failure.
 */
public class GoogleAdIdUtils {
    private static final String TAG = GoogleAdIdUtils.class.getSimpleName();

    public GoogleAdIdUtils(final Context context, final IDeviceInfo callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                        callback.onGoogleAdIDSuccess(info.getId());
                        return;
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, "Google Ad ID not available: " + e.getMessage());
                }
                callback.onGoogleAdIDFailure();
            }
        }, "AegisGoogleAdId").start();
    }
}
