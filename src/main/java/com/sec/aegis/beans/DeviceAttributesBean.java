/*
 * Holds device identifiers and carrier details for Gson to write as JSON, each field under the
 * upper-case key in its @SerializedName annotation. It has only setters and no getters, so the
 * values leave the object through Gson's reflection when it is serialized. Any field that is never
 * set stays null.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAttributesBean {

    /**
     * AEGIS_ID, GAID and the token and user ID keys use the same names as in UserAttributesBean;
     * PayloadBean nests the two objects under separate keys, so the names do not clash.
     */
    @SerializedName("AEGIS_ID")
    private String aegisId;


    @SerializedName("INSTALLED_APPS")
    private List<String> installedApps;

    @SerializedName("APP_PACKAGE")
    private String appPackage;

    @SerializedName("DEVICE_MCC")
    private String deviceMcc;

    @SerializedName("DEVICE_MNC")
    private String deviceMnc;

    @SerializedName("NETWORK_PROVIDER")
    private String networkProvider;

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
    @SerializedName("BRAND_NAME")
    private String brandName;

    public void setAegisId(String aegisId) {
        this.aegisId = aegisId;
    }

    /**
     * Keeps the caller's list object rather than a copy, so entries added to that list later still
     * appear when the bean is serialized.
     */
    public void setInstalledApps(List<String> installedApps) {
        this.installedApps = installedApps;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setDeviceMcc(String deviceMcc) {
        this.deviceMcc = deviceMcc;
    }

    public void setDeviceMnc(String deviceMnc) {
        this.deviceMnc = deviceMnc;
    }

    public void setNetworkProvider(String networkProvider) {
        this.networkProvider = networkProvider;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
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

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
