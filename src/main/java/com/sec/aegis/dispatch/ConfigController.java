/*
 * Keeps the SDK configuration cached in memory in front of SdkPreferences, with one instance
 * shared by the whole process. A read returns the cached bean only when the bean and both its sdk
 * and event parts are set, and otherwise reloads from preferences. A write replaces the cache and
 * also writes to preferences, so later reads use the cache without a reload.
 */
package com.sec.aegis.dispatch;

import android.content.Context;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.utils.AppLogger;

public class ConfigController {
    private static ConfigController instance;
    private SdkPreferences database;
    private GetConfigBean config;
    private static final String tag = ConfigController.class.getSimpleName();

    private ConfigController(Context context) {
        database = SdkPreferences.getInstance(context);
        AppLogger.debug(tag, "ConfigController Created");
    }

    /**
     * Synchronized so that two threads cannot both create an instance; the context passed to later
     * calls is ignored.
     */
    public static synchronized ConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigController(context);
        }
        return instance;
    }

    private GetConfigBean retrieveConfig() {
        AppLogger.debug(tag, "retrieveConfigDataFromSharedPref called");
        // A cached bean that lacks either part counts as not loaded, so each call reloads until
        // preferences give a complete bean; whatever preferences return is cached and returned
        // without a check.
        if (config != null && config.getSdk() != null && config.getEvent() != null) {
            return config;
        } else {
            config = database.getConfigData();
            return config;
        }
    }

    private void saveConfig(GetConfigBean config) {
        AppLogger.debug(tag, "addConfigDataToSharedPref called");
        this.config = config;
        database.setGetConfigData(config);
    }

    public GetConfigBean getConfig() {
        return retrieveConfig();
    }

    public void setConfig(GetConfigBean config) {
        saveConfig(config);
    }

}
