/*
 * Gathers device attributes. On creation it prepares device info and, depending on server config
 * flags, starts location and Google advertising ID lookups that report back through the
 * IDeviceInfo callbacks. The callbacks then store the results in SdkPreferences. A single instance
 * is made through initialize.
 */
package com.sec.aegis.lifecycle;

import android.content.Context;
import android.location.Location;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.deviceinfo.DeviceInfo;
import com.sec.aegis.utils.deviceinfo.GoogleAdIdUtils;
import com.sec.aegis.utils.deviceinfo.IDeviceInfo;
import com.sec.aegis.utils.deviceinfo.LocationUtils;

public class UserAttributes implements IDeviceInfo {
    private static final String TAG = UserAttributes.class.getSimpleName();
    private static UserAttributes instance = null;
    private GoogleAdIdUtils gaidUtils;
    private LocationUtils locationUtils;
    private SdkPreferences database;

    private UserAttributes(Context context) {
        database = SdkPreferences.getInstance(context);
        DeviceInfo.getInstance(context);
        //Subscribe to get location and google AD ID
        GetConfigBean config = ConfigController.getInstance(context).getConfig();

        // Without a fetched config or its event section neither lookup starts; each lookup is
        // enabled only by the exact string "1".
        if (config != null) {
            if (config.getEvent() != null) {
                // Check whether location is enabled from server
                if (locationUtils == null) {
                    // The helper receives this object as its listener, so its results arrive in
                    // onLocationReceivedSuccess or onLocationReceivedFailure.
                    if(config.getEvent().getLocation().equals("1")) locationUtils = new LocationUtils(context, this);
                    else AppLogger.debug(TAG, "Location disabled from server");
                }
                if (gaidUtils == null ) {
                    if(config.getEvent().getGoogleAdId().equals("1")) {
                        gaidUtils = new GoogleAdIdUtils(context, this);
                    }
                    else AppLogger.debug(TAG, "GAID disabled from server");
                }

            }

        }

        AppLogger.debug(TAG, "UserAttributes Created Successfully");
    }

    @Override
    public void onGoogleAdIDFailure() {
        AppLogger.debug(TAG, "onGoogleAdIDFailure");
    }

    @Override
    public void onGoogleAdIDSuccess(String message) {
        AppLogger.debug(TAG, "onGoogleIDAdSuccess");
        // Stores the received advertising ID; failures are only logged and leave any stored value
        // unchanged.
        database.setGoogleAdid(message);
    }

    @Override
    public void onLocationReceivedFailure() {
        AppLogger.debug(TAG, "onLocationReceivedFailure");
    }

    @Override
    public void onLocationReceivedSuccess(Location location) {
        AppLogger.debug(TAG, "onLocationReceivedSuccess");
        // Coordinates are stored as Double.toString text; for example, a longitude of -122.084 is
        // saved as "-122.084".
        database.setDeviceLongitude(Double.toString(location.getLongitude()));
        database.setDeviceLatitude(Double.toString(location.getLatitude()));
    }

    /**
     * The synchronized null check ensures only one instance is built, so the lookups start once
     * per process.
     */
    public synchronized static void initialize(Context context) {
        if (instance == null)
            instance = new UserAttributes(context);
    }

}
