/*
 * Persists SDK settings and identifiers in one private SharedPreferences file, with one fixed key
 * per value. Each setter opens an editor, writes one entry and calls apply. SharedPreferences
 * applies the change in memory at once and writes it to disk later, so getters on this instance
 * see it straight away. Getters fall back to fixed defaults when a key is absent: an empty string
 * for text, true for the staging and first-launch flags, 1 for the first launch time and 0 for
 * sync times and counts. The config bean and the profile attributes are stored as JSON strings
 * through Gson. One instance per process comes from getInstance.
 */
package com.sec.aegis.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sec.aegis.beans.GetConfigBean;

import java.util.HashMap;

/**
 * Plain SharedPreferences utility for SDK core concerns.
 */
public class SdkPreferences {

    private static SdkPreferences instance;
    /**
     * Backing store opened once in the constructor and shared by every accessor.
     */
    private SharedPreferences prefs;
    /**
     * File name of the preferences store; changing it leaves all earlier stored values unread.
     */
    private final String prefsName = "aegis_sdk_prefs";

    /**
     * These strings are the stored key names; renaming one makes its previously saved value
     * unreadable.
     */
    private final String fcmTokenKey = "aegis_fcm_token";
    private final String lazyUserIdKey = "aegis_lazy_user_id";
    private final String registeredUserIdKey = "aegis_registered_user_id";
    private final String accountIdKey = "aegis_samsung_account_id";
    private final String appPushTypeKey = "aegis_app_push_type";
    private final String uniqueIdKey = "aegis_unique_id";
    private final String hostNameKey = "aegis_host_name";
    private final String remoteAddressKey = "aegis_remote_address";
    private final String enableStagingKey = "aegis_enable_staging";
    private final String firstAppLaunchedTimeKey = "aegis_first_app_launched_time";
    private final String lastAppLaunchedTimeKey = "aegis_last_app_launched_time";
    private final String appReferrerKey = "aegis_app_referrer";
    private final String sessionIdKey = "aegis_session_id";
    private final String deviceLongitudeKey = "aegis_device_longitude";
    private final String deviceLatitudeKey = "aegis_device_latitude";
    private final String googleAdidKey = "aegis_google_adid";
    private final String firstLaunchKey = "aegis_first_launch";
    private final String getConfigDataKey = "aegis_getconfig_data";
    private final String trackerIdKey = "aegis_tracker_id";
    private final String pfTokenKey = "aegis_pf_token";
    private final String encryptionKeyKey = "aegis_encryption_key";
    private final String profileAttributesKey = "PROFILE_ATTRIBUTES";
    private final String daSyncTimeKey = "aegis_da_sync_time";
    private final String daSyncCountKey = "aegis_da_sync_count";
    private final String configSyncTimeKey = "aegis_config_sync_time";
    private final String configSyncCountKey = "aegis_config_sync_count";

    private SdkPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by the app's own user id.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Deletes the aegis_is_first_launch entry each time the instance is built. isFirstLaunch
        // reads a different key, aegis_first_launch, so it is unaffected.
        editor.remove("aegis_is_first_launch");
        editor.apply();
    }

    /**
     * Synchronized so only one instance is built; later context arguments are ignored.
     */
    public static synchronized SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    // Getters and Setters

    public String getFcmToken() {
        // Returns an empty string when no token has been stored.
        return prefs.getString(fcmTokenKey, "");
    }

    public void setFcmToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(fcmTokenKey, token);
        editor.apply();
    }

    public String getLazyUserId() {
        return prefs.getString(lazyUserIdKey, "");
    }

    public void setLazyUserId(String lazyUserId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(lazyUserIdKey, lazyUserId);
        editor.apply();
    }


    // pf token
    public String getPfToken() {
        return prefs.getString(pfTokenKey, "");
    }

    public void setPfToken(String pfToken) {
        // Null is ignored, so an existing token is kept. The other string setters pass null
        // straight to putString.
        if(pfToken != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(pfTokenKey, pfToken);
            editor.apply();
        }
    }

    public String getEncryptionKey() {
        // Returns an empty string when no key has been stored.
        return prefs.getString(encryptionKeyKey, "");
    }

    public void setEncryptionKey(String encryptionKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(encryptionKeyKey, encryptionKey);
        editor.apply();
    }


    public String getRegisteredUserId() {
        return prefs.getString(registeredUserIdKey, "");
    }

    public void setRegisteredUserId(String registeredUserId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(registeredUserIdKey, registeredUserId);
        editor.apply();
    }

    public String getAccountId() {
        return prefs.getString(accountIdKey, "");
    }

    public void setAccountId(String accountId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(accountIdKey, accountId);
        editor.apply();
    }

    public String getAppPushType() {
        // Read-only here; an empty string is returned when the key is absent.
        return prefs.getString(appPushTypeKey, "");
    }

    public String getUniqueId() {
        return prefs.getString(uniqueIdKey, "");
    }

    public void setUniqueId(String uniqueId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(uniqueIdKey, uniqueId);
        editor.apply();
    }

    public boolean isEnableStaging() {
        // Defaults to true, so staging counts as enabled until a value is stored.
        return prefs.getBoolean(enableStagingKey, true);
    }

    public void setEnableStaging(boolean enableStaging) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(enableStagingKey, enableStaging);
        editor.apply();
    }

    public long getFirstAppLaunchedTime() {
        // Returns 1, not 0, when no launch time has been stored.
        return prefs.getLong(firstAppLaunchedTimeKey, 1L);
    }

    public void setFirstAppLaunchedTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(firstAppLaunchedTimeKey, time);
        editor.apply();
    }

    public void setLastAppLaunchedTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(lastAppLaunchedTimeKey, time);
        editor.apply();
    }


    public String getAppReferrer() {
        return prefs.getString(appReferrerKey, "");
    }

    public void setAppReferrer(String appReferrer) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(appReferrerKey, appReferrer);
        editor.apply();
    }

    public String getSessionId() {
        return prefs.getString(sessionIdKey, "");
    }

    public void setSessionId(String sessionId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sessionIdKey, sessionId);
        editor.apply();
    }

    public String getDeviceLongitude() {
        return prefs.getString(deviceLongitudeKey, "");
    }

    public void setDeviceLongitude(String deviceLongitude) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(deviceLongitudeKey, deviceLongitude);
        editor.apply();
    }

    public String getDeviceLatitude() {
        return prefs.getString(deviceLatitudeKey, "");
    }

    public void setDeviceLatitude(String deviceLatitude) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(deviceLatitudeKey, deviceLatitude);
        editor.apply();
    }

    public String getGoogleAdid() {
        return prefs.getString(googleAdidKey, "");
    }

    public void setGoogleAdid(String googleAdid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(googleAdidKey, googleAdid);
        editor.apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch stores a value.
        return prefs.getBoolean(firstLaunchKey, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstLaunchKey, firstLaunch);
        editor.apply();
    }

    public GetConfigBean getConfigData() {
        // An absent entry gives an empty string, which Gson turns into null, so callers get null
        // when no config was saved. Stored text that is not valid JSON makes fromJson throw.
        String jsonString = prefs.getString(getConfigDataKey, "");
        Gson gson = new Gson();
        return gson.fromJson(jsonString, GetConfigBean.class);
    }

    public void setGetConfigData(GetConfigBean configBean) {
        Gson gson = new Gson();
        // The whole bean is written as one JSON string, replacing any earlier one.
        String jsonString = gson.toJson(configBean);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getConfigDataKey, jsonString);
        editor.apply();
    }

    public String getTrackerId() {
        return prefs.getString(trackerIdKey, "");
    }

    public void setTrackerId(String trackerId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(trackerIdKey, trackerId);
        editor.apply();
    }

    public void setProfileAttributes(HashMap<String, String> profileAttributes) {
        SharedPreferences.Editor editor = prefs.edit();

        // A null or empty map clears the entry instead of storing an empty JSON object.
        if (profileAttributes != null && !profileAttributes.isEmpty()) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(profileAttributes);
            editor.putString(profileAttributesKey, jsonString);
        } else {
            // SharedPreferences treats a null string value as removing the key.
            editor.putString(profileAttributesKey, null);
        }
        editor.apply();
    }

    public HashMap<String, String> getProfileAttributes() {
        String jsonString = prefs.getString(profileAttributesKey, "");

        // Returns null when nothing is stored or the entry was cleared.
        if (jsonString != null && !jsonString.isEmpty()) {
            Gson gson = new Gson();
            // The raw HashMap class lets Gson choose the value types from the JSON. Values written
            // by setProfileAttributes are JSON strings, so they come back as strings.
            return gson.fromJson(jsonString, HashMap.class);
        }
        return null;
    }

    public long getDaSyncTime() {
        // Returns 0 when no sync time has been stored.
        return prefs.getLong(daSyncTimeKey, 0);
    }

    public void setDaSyncTime(long daSyncTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(daSyncTimeKey, daSyncTime);
        editor.apply();
    }

    public int getDaSyncCount() {
        // Returns 0 until a count is stored.
        return prefs.getInt(daSyncCountKey, 0);
    }

    public void setDaSyncCount(int daSyncCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(daSyncCountKey, daSyncCount);
        editor.apply();
    }

    public long getConfigSyncTime() {
        // Returns 0 when no config sync time has been stored.
        return prefs.getLong(configSyncTimeKey, 0);
    }

    public void setConfigSyncTime(long configSyncTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(configSyncTimeKey, configSyncTime);
        editor.apply();
    }

    public int getConfigSyncCount() {
        // Returns 0 until a config sync count is stored.
        return prefs.getInt(configSyncCountKey, 0);
    }

    public void setConfigSyncCount(int configSyncCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(configSyncCountKey, configSyncCount);
        editor.apply();
    }
}
