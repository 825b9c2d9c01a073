package com.sec.aegis.utils.deviceinfo;

import android.location.Location;

/**
 * Receives the results of the advertising-ID and location lookups.
 */
public interface IDeviceInfo {

    void onGoogleAdIDSuccess(String message);

    void onGoogleAdIDFailure();

    void onLocationReceivedSuccess(Location location);

    void onLocationReceivedFailure();
}
