/*
 * Setters chain; only trackingId can be read back, and the other values show only through
 * toString.
 */
package com.samsung.context.sdk.samsunganalytics;

/**
 * Stand-in for the vendor analytics SDK's configuration: the values the app sets, kept as given.
 */
public class Configuration {
    private String mTrackingId;
    private String mVersion;
    private boolean mAutoDeviceId;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        mAutoDeviceId = true;
        return this;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    @Override
    public String toString() {
        return "trackingId=" + mTrackingId + " version=" + mVersion + " autoDeviceId=" + mAutoDeviceId;
    }
}
