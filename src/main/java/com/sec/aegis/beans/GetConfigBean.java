/*
 * Holds configuration in two parts: SDK behaviour settings under "sdk" and per-attribute
 * collection switches under "event". The class is both the Gson target for the config JSON and the
 * ORMLite row of table GetConfig. Each part goes into its column as one Java-serialized blob,
 * which is why both nested classes implement Serializable. Every setting is a String with a
 * default set in its initializer, so code that needs a number must parse it, and a key missing
 * from the JSON leaves that default in place. The two parts have no default of their own and stay
 * null if the JSON lacks them.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sec.aegis.utils.NetworkType;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "GetConfig")
public class GetConfigBean implements Serializable {
    /**
     * DataType.SERIALIZABLE makes ORMLite store the whole SDKAttributes object as serialized
     * bytes. No serialVersionUID is declared, so renaming or retyping its fields can stop rows
     * written earlier from deserializing.
     */
    @SerializedName("sdk")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SDKAttributes sdk;

    /**
     * Returns null when the parsed JSON had no "sdk" object and setSdk was never called, so
     * callers must handle null before reading settings.
     */
    public SDKAttributes getSdk() {
        return sdk;
    }

    @SerializedName("event")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EventAttributes event;

    public void setEvent(EventAttributes event) {
        this.event = event;
    }

    public void setSdk(SDKAttributes sdk) {
        this.sdk = sdk;
    }

    public EventAttributes getEvent() {
        return event;
    }

    /**
     * Gson builds this class through its implicit no-argument constructor, so the field
     * initializers run first and only keys present in the JSON replace them. For example,
     * {"eventLimit":"100"} yields eventLimit "100" while sessionTimeout keeps "30".
     */
    public static class SDKAttributes implements Serializable {
        /**
         * The object reaches the database as one blob in GetConfigBean's sdk column, so these
         * fields are stored through Java serialization along with it.
         */
        @SerializedName("offlineDBLimit")
        @DatabaseField
        private String offlineDbLimit = "5000";

        @SerializedName("eventLimit")
        @DatabaseField
        private String eventLimit = "50";

        @SerializedName("sessionTimeout")
        @DatabaseField
        private String sessionTimeout = "30";

        @SerializedName("onBatteryLow")
        @DatabaseField
        private String onBatteryLow = "10";

        @SerializedName("gcmTaskServiceInterval")
        @DatabaseField
        private String gcmTaskServiceInterval = "24";

        @SerializedName("waitTimeInPause")
        @DatabaseField
        private String waitTimeInPause = "30";

        @SerializedName("stopSDKInit")
        @DatabaseField
        private String stopSdkInit = "0";

        /**
         * The default is the name string of NetworkType.NETWORK_ALWAYS, so the field holds a name
         * and not the enum constant itself.
         */
        @SerializedName("NetWorkTypeToSendAnalytics")
        @DatabaseField
        private String networkTypeToSendAnalytics = NetworkType.NETWORK_ALWAYS.getName();

        @SerializedName("retry_offset")
        @DatabaseField
        private String retryOffset = "300";

        @SerializedName("retry_count")
        @DatabaseField
        private String retryCount = "3";

        @SerializedName("retry_random")
        @DatabaseField
        private String retryRandom = "120";

        @SerializedName("track_activity")
        @DatabaseField
        private String trackActivity = "1";

        @SerializedName("track_fragment")
        @DatabaseField
        private String trackFragment = "0";

        /**
         * Starts as an empty list, so getBlacklistEvents returns a non-null list unless the JSON
         * sends an explicit null for this key.
         */
        @SerializedName("blacklistEvents")
        @DatabaseField
        private ArrayList<String> blacklistEvents = new ArrayList<>();

        public String getRetryOffset() {
            return retryOffset;
        }

        public String getRetryCount() {
            return retryCount;
        }

        public String getRetryRandom() {
            return retryRandom;
        }

        public String getOfflineDbLimit() {
            return offlineDbLimit;
        }

        public String getEventLimit() {
            return eventLimit;
        }

        public String getSessionTimeout() {
            return sessionTimeout;
        }

        public String getOnBatteryLow() {
            return onBatteryLow;
        }

        public String getGcmTaskServiceInterval() {
            return gcmTaskServiceInterval;
        }

        public String getWaitTimeInPause() {
            return waitTimeInPause;
        }

        public String getStopSdkInit() {
            return stopSdkInit;
        }

        public String getNetworkTypeToSendAnalytics() {
            return networkTypeToSendAnalytics;
        }

        public String getTrackActivity() {
            return trackActivity;
        }

        public String getTrackFragment() {
            return trackFragment;
        }

        /**
         * Returns the stored list itself, so a caller that adds or removes names changes this
         * configuration object.
         */
        public ArrayList<String> getBlacklistEvents() {
            return blacklistEvents;
        }
    }

    /**
     * Each field holds "1" or "0" by default and is keyed in JSON by a readable label with spaces
     * and symbols, such as "OS Version & OS API Version". IMEI, installed apps, RAM, screen
     * resolution and location start at "0"; all the others start at "1".
     */
    public static class EventAttributes implements Serializable {

        /**
         * Gson matches these keys character for character, including spaces, case and ampersands,
         * so a label change on either side leaves the field at its default.
         */
        @SerializedName("Device model number")
        @DatabaseField
        private String deviceModelNumber = "1";

        @SerializedName("App Version and Version Code")
        @DatabaseField
        private String appVersionAndCode = "1";

        @SerializedName("Lazy User ID")
        @DatabaseField
        private String lazyUserId = "1";

        @SerializedName("Registered User ID")
        @DatabaseField
        private String registeredUserId = "1";

        @SerializedName("Samsung Account ID")
        @DatabaseField
        private String samsungAccountId = "1";

        @SerializedName("IMEI")
        @DatabaseField
        private String imei = "0";

        @SerializedName("OS Version & OS API Version")
        @DatabaseField
        private String osVersion = "1";

        @SerializedName("First App launched time")
        @DatabaseField
        private String firstAppLaunchTime = "1";

        @SerializedName("Google Ad ID")
        @DatabaseField
        private String googleAdId = "1";

        @SerializedName("App install referrer")
        @DatabaseField
        private String appInstallReferrer = "1";

        @SerializedName("Installed Apps in device")
        @DatabaseField
        private String installedApps = "0";

        @SerializedName("Last app launched time")
        @DatabaseField
        private String lastAppLaunchTime = "1";

        @SerializedName("App install type")
        @DatabaseField
        private String appInstallType = "1";

        @SerializedName("Device ID")
        @DatabaseField
        private String deviceId = "1";

        @SerializedName("SDK Version and Version Code")
        @DatabaseField
        private String sdkVersion = "1";

        @SerializedName("Network provider name")
        @DatabaseField
        private String networkProviderName = "1";

        @SerializedName("FCM Token")
        @DatabaseField
        private String fcmToken = "1";

        @SerializedName("Device Brand Name")
        @DatabaseField
        private String deviceBrandName = "1";

        @SerializedName("Device RAM")
        @DatabaseField
        private String deviceRam = "0";

        @SerializedName("Device Screen Resolution")
        @DatabaseField
        private String deviceScreenResolution = "0";

        @SerializedName("Location")
        @DatabaseField
        private String location = "0";

        @SerializedName("Device Build Version")
        @DatabaseField
        private String deviceBuildVersion = "1";

        public String getDeviceModelNumber() {
            return deviceModelNumber;
        }

        public String getAppVersionAndCode() {
            return appVersionAndCode;
        }

        public String getLazyUserId() {
            return lazyUserId;
        }

        public String getRegisteredUserId() {
            return registeredUserId;
        }

        public String getSamsungAccountId() {
            return samsungAccountId;
        }

        public String getImei() {
            return imei;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getFirstAppLaunchTime() {
            return firstAppLaunchTime;
        }

        public String getGoogleAdId() {
            return googleAdId;
        }

        public String getAppInstallReferrer() {
            return appInstallReferrer;
        }

        public String getInstalledApps() {
            return installedApps;
        }

        public String getLastAppLaunchTime() {
            return lastAppLaunchTime;
        }

        public String getAppInstallType() {
            return appInstallType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public String getNetworkProviderName() {
            return networkProviderName;
        }

        public String getFcmToken() {
            return fcmToken;
        }

        public String getDeviceBrandName() {
            return deviceBrandName;
        }

        public String getLocation() {
            return location;
        }

        public String getDeviceBuildVersion() {
            return deviceBuildVersion;
        }

    }
}
