package com.sec.aegis.utils.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * Reports the device's last known location through the callbacks: from the network provider,
 * else from GPS. Without the location permission, or with no fix yet, it reports a failure.
 */
public class LocationUtils {

    @SuppressLint("MissingPermission")
    public LocationUtils(Context context, IDeviceInfo callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        if (location != null) {
            callback.onLocationReceivedSuccess(location);
        } else {
            callback.onLocationReceivedFailure();
        }
    }
}
