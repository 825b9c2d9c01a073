/*
 * Carries per-user and per-install details, such as IMEI slots, model and OS versions, app and SDK
 * versions, location, launch times and account identifiers. Gson writes each under the upper-case
 * key in its @SerializedName annotation. The class offers setters only, so values leave the object
 * through reflection when it is serialized, either directly or through PayloadBean.UserAttributes,
 * which inherits every field.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAttributesBean implements Serializable {
    /**
     * The two IMEI slots map to separate keys; a slot that is never set stays null.
     */
    @SerializedName("DEVICE_IMEI_1")
    private String imei1;

    @SerializedName("DEVICE_IMEI_2")
    private String imei2;

    @SerializedName("MODEL_NUMBER")
    private String modelNumber;

    @SerializedName("DEVICE_OS_VERSION")
    private String osVersion;

    @SerializedName("DEVICE_OS_API_VERSION")
    private String osApiVersion;

    @SerializedName("APP_VERSION_NAME")
    private String appVersionName;

    @SerializedName("APP_VERSION_CODE")
    private String appVersionCode;

    @SerializedName("SDK_VERSION_NAME")
    private String sdkVersionName;

    @SerializedName("SDK_VERSION_CODE")
    private String sdkVersionCode;

    /**
     * Latitude and longitude are boxed Doubles rather than primitives, so null can mark an unknown
     * position instead of 0.0, which is a real coordinate. Gson's default settings omit null
     * fields from the output.
     */
    @SerializedName("LATITUDE")
    private Double latitude;

    @SerializedName("LONGITUDE")
    private Double longitude;

    /**
     * Launch times are boxed Longs for the same reason: null means unrecorded rather than zero.
     * The unit is whatever the caller passes, since nothing here converts it.
     */
    @SerializedName("APP_FIRST_LAUNCH_TIME")
    private Long appFirstLaunchTime;

    @SerializedName("APP_LAST_LAUNCH_TIME")
    private Long appLastLaunchTime;

    /**
     * These identifier keys use the same names as in DeviceAttributesBean. Within one PayloadBean
     * they sit under USER_ATTRIBUTES and DEVICE_ATTRIBUTES respectively, so their values can
     * differ without a clash.
     */
    @SerializedName("AEGIS_ID")
    private String aegisId;

    @SerializedName("APP_INSTALL_TYPE")
    private String appInstallType;

    @SerializedName("APP_INSTALL_REFERRER")
    private String appInstallReferrer;

    @SerializedName("GAID")
    private String gaid;

    @SerializedName("FCM_TOKEN")
    private String fcmToken;

    @SerializedName("LAZY_USER_ID")
    private String lazyUserId;

    @SerializedName("REG_USER_ID")
    private String regUserId;

    @SerializedName("SAMSUNG_ACCOUNT_ID")
    private String samsungAccountId;
    @SerializedName("DEVICE_BUILD_VERSION")
    private String deviceBuildVersion;
    /**
     * Holds the network type as free text; nothing here checks it against NetworkType.
     */
    @SerializedName("DEVICE_NETWORK_TYPE")
    private String deviceNetworkType;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAppFirstLaunchTime(Long appFirstLaunchTime) {
        this.appFirstLaunchTime = appFirstLaunchTime;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAppLastLaunchTime(Long appLastLaunchTime) {
        this.appLastLaunchTime = appLastLaunchTime;
    }

    public void setAegisId(String aegisId) {
        this.aegisId = aegisId;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setLazyUserId(String lazyUserId) {
        this.lazyUserId = lazyUserId;
    }

    public void setRegUserId(String regUserId) {
        this.regUserId = regUserId;
    }

    public void setSamsungAccountId(String samsungAccountId) {
        this.samsungAccountId = samsungAccountId;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsApiVersion(String osApiVersion) {
        this.osApiVersion = osApiVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setAppInstallType(String appInstallType) {
        this.appInstallType = appInstallType;
    }

    public void setAppInstallReferrer(String appInstallReferrer) {
        this.appInstallReferrer = appInstallReferrer;
    }

    public void setDeviceBuildVersion(String deviceBuildVersion) {
        this.deviceBuildVersion = deviceBuildVersion;
    }


    public void setDeviceNetworkType(String deviceNetworkType) {
        this.deviceNetworkType = deviceNetworkType;
    }
}
