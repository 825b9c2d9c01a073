/*
 * Public entry point that validates setup, stores credentials in SdkPreferences and records
 * events. getInstance must succeed before the other calls. It rejects rooted devices and
 * non-Application contexts, saves the tracker ID, encryption key and a pf token, parses the
 * tracker JSON resource, and then builds the single instance. The constructor reads the cached
 * server config to decide whether to start activity tracking or stop early. trackEvent checks that
 * config again on each call, drops blacklisted actions and hands the rest to SdkController.
 */
package com.sec.aegis.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.gson.JsonSyntaxException;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.dispatch.SdkController;
import com.sec.aegis.lifecycle.ActivityLifecycleTracker;
import com.sec.aegis.lifecycle.UserAttributes;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.JsonParserUtils;
import com.sec.aegis.utils.SDKAuthenticator;
import com.sec.aegis.utils.SDKUtils;
import com.sec.aegis.utils.exceptionhadler.AegisException;
import com.sec.aegis.utils.exceptionhadler.ErrorCode;
import com.sec.aegis.utils.profileInfo.ProfileInfo;

import java.io.IOException;
import java.util.HashMap;

public class AegisSDK {

    private static final String TAG = AegisSDK.class.getSimpleName();
    /**
     * Set once by the first successful getInstance and returned by every later call. Nothing shown
     * resets it.
     */
    private static AegisSDK mAegisSDK = null;
    private SdkController mController;
    private Context mContext;
    private SdkPreferences mPreferenceManager;
    private ProfileInfo mProfileInfo;

    private AegisSDK(Context mContext) {
        mController = SdkController.getInstance(mContext);
        mPreferenceManager = SdkPreferences.getInstance(mContext);
        this.mContext = mContext;
        ConfigController configController = ConfigController.getInstance(mContext);
        // This is whatever ConfigController holds when the instance is built. The constructor
        // itself issues no config request.
        GetConfigBean config = configController.getConfig();

        if (config != null && config.getSdk() != null) {
            // When the stop flag is "1", the constructor returns before UserAttributes and
            // ProfileInfo are set up. mProfileInfo then stays null, so setProfile only stores the
            // attributes, yet getInstance still caches and returns this instance.
            if (config.getSdk().getStopSdkInit().equals("1")) {
                AppLogger.debug(TAG, "SDK Initialization Stopped");
                return;
            }

            // Activity tracking starts only when a config exists and its flag is "1". With no
            // stored config at all, the tracker is not started either.
            if (config != null && config.getSdk() != null && config.getSdk().getTrackActivity() != null && config.getSdk().getTrackActivity().equals("1")) {
                ActivityLifecycleTracker.initialize(mContext);
                AppLogger.debug(TAG, "ActivityLifeCycle initialised");
            } else {
                AppLogger.debug(TAG, "ActivityLifeCycle disabled from server, not initialised");
            }
        }

        UserAttributes.initialize(mContext);
        mProfileInfo = ProfileInfo.getInstance(mContext);
        AppLogger.debug(TAG, "SDK Initialization Success");
    }

    public static AegisSDK getInstance(Context mContext, String trackerId, String encryptionKey, int xmlResId) throws AegisException {
        // A rooted device gets null rather than an exception, so callers must check the result.
        if (SDKUtils.isRooted()) {
            AppLogger.error(TAG, "Rooted Device. SDK Can't be initialized");
            return null;
        }

        // Only an Application context is accepted, because this and other singletons keep the
        // context for the life of the process.
        if (mContext != null && !(mContext instanceof Application)) {
            AppLogger.error(TAG, "Application Context is not set");
            throw new AegisException(ErrorCode.AEGIS_CONTEXT_ERROR.getName(), ErrorCode.AEGIS_CONTEXT_ERROR);
        }

        // The argument checks and preference writes run only on the first successful call. Later
        // calls return the cached instance and ignore the new tracker ID, key and resource.
        if (mAegisSDK == null) {
            // Check if trackerId or encryptionKey are null or empty
            if (trackerId == null || trackerId.isEmpty() || encryptionKey == null || encryptionKey.isEmpty()) {
                AppLogger.error(TAG, "Tracker ID or Encryption Key are NULL");
                throw new AegisException(ErrorCode.AEGIS_PARAMS_CANT_BE_NULL.getName(), ErrorCode.AEGIS_PARAMS_CANT_BE_NULL);
            }

            SdkPreferences mPreferenceManager = SdkPreferences.getInstance(mContext);
            mPreferenceManager.setTrackerId(trackerId);
            mPreferenceManager.setEncryptionKey(encryptionKey);

            // The pf token is derived from the package signature only when none is stored. The
            // five-argument overload stores one first, so this step is skipped there.
            if (mPreferenceManager.getPfToken().isEmpty())
                mPreferenceManager.setPfToken(SDKAuthenticator.getPackageSignatureHexInfo(mContext));

            AppLogger.debug(TAG, "Tracker ID = : " + trackerId);
            AppLogger.debug(TAG, "Encryption Key = : ****");
            AppLogger.debug(TAG, "Pf Token = : ****");

            // Parse JSON resource
            try {
                // getResourceName throws Resources.NotFoundException for an unknown ID, which the
                // first catch maps to AEGIS_INVALID_RESOURCE_NOT_EXIST.
                if (mContext.getResources() != null && mContext.getResources().getResourceName(xmlResId) != null) {
                    JsonParserUtils.parseAppTrackerJson(mContext, xmlResId);
                }
            } catch (Resources.NotFoundException e) {
                AppLogger.error(TAG, "INVALID_RESOURCE_NOT_EXIST Error");
                throw new AegisException(ErrorCode.AEGIS_INVALID_RESOURCE_NOT_EXIST.getName(), e, ErrorCode.AEGIS_INVALID_RESOURCE_NOT_EXIST);
            } catch (IOException e) {
                AppLogger.error(TAG, "INVALID_RESOURCE_FORMAT Error");
                throw new AegisException(ErrorCode.AEGIS_INVALID_RESOURCE_FORMAT.getName(), e, ErrorCode.AEGIS_INVALID_RESOURCE_FORMAT);
            } catch (JsonSyntaxException e) {
                AppLogger.error(TAG, "JSON_SYNTAX_ERROR Error");
                throw new AegisException(ErrorCode.AEGIS_JSON_SYNTAX_ERROR.getName(), e, ErrorCode.AEGIS_JSON_SYNTAX_ERROR);
            }

            // The instance is built only after parsing succeeds. If an exception is thrown first,
            // mAegisSDK stays null, but the tracker ID, key and pf token are already written to
            // preferences.
            mAegisSDK = new AegisSDK(mContext);
        }

        return mAegisSDK;
    }


    /**
     * Like the four-argument getInstance, but it requires an explicit non-empty pf token instead
     * of deriving one.
     */
    public static AegisSDK getInstance(Context mContext, String trackerId, String encryptionKey, String pfToken, int xmlResId) throws AegisException {
        if (pfToken == null || pfToken.isEmpty()) {
            AppLogger.error(TAG, "PF Token is NULL");
            throw new AegisException(ErrorCode.AEGIS_PARAMS_CANT_BE_NULL.getName(), ErrorCode.AEGIS_PARAMS_CANT_BE_NULL);
        }

        SdkPreferences sdkPreferences = SdkPreferences.getInstance(mContext);
        // The token is saved before delegating, even if the delegate then throws or an instance
        // already exists.
        sdkPreferences.setPfToken(pfToken);
        return getInstance(mContext, trackerId, encryptionKey, xmlResId);
    }


    public void setAppEntryType(String appEntryScreenName) {
        if (appEntryScreenName != null && !appEntryScreenName.isEmpty()) {
            // Stored in a static field and used as the third element of the page info for every
            // later event.
            AegisConstants.entryType = appEntryScreenName;
        }
    }

    public void setFCMToken(String fcmToken) {
        if (fcmToken != null && !fcmToken.isEmpty() && mPreferenceManager != null)
            mPreferenceManager.setFcmToken(fcmToken);
    }

    /**
     * The map is passed to preferences as given, and the profile is flagged so ProfileInfo will
     * send it.
     */
    public void setProfile(HashMap<String, String> receivedCustomAttrs) {
        if (mPreferenceManager != null) mPreferenceManager.setProfileAttributes(receivedCustomAttrs);
        if (mProfileInfo != null) mProfileInfo.setSendProfile(true);
    }

    public void setRegisteredUserID(String regID) {
        if (regID != null && !regID.isEmpty() && mPreferenceManager != null)
            mPreferenceManager.setRegisteredUserId(regID);
    }

    public void setSamsungAccountID(String samsungAccountId) {
        if (samsungAccountId != null && !samsungAccountId.isEmpty() && mPreferenceManager != null)
            mPreferenceManager.setAccountId(samsungAccountId);
    }

    public void setUserID(String userId) {
        if (userId != null && !userId.isEmpty() && mPreferenceManager != null)
            mPreferenceManager.setLazyUserId(userId);
    }

    /**
     * The stop flag is read from the current config on every call, so a config stored after init
     * can stop or allow events without rebuilding the instance.
     */
    public void trackEvent(String category, String action, HashMap<String, String> customAttributes) {
        if (mContext != null) {
            ConfigController configController = ConfigController.getInstance(mContext);
            GetConfigBean config = configController.getConfig();
            if (config != null && config.getSdk() != null && config.getSdk().getStopSdkInit().equals("1")) {
                AppLogger.debug(TAG, "SDK Initialization Stopped. trackEvent won't be sent...");
                return;
            }

            // The category is static and persists. A call such as trackEvent("Home", "open",
            // attrs) followed by trackEvent(null, "tap", attrs) sends "tap" with category "Home".
            if (category != null && !category.isEmpty())
                AegisConstants.category = category;

            if (action != null && !action.isEmpty()) {
                // An action is dropped when the config's blacklist contains it. An empty blacklist
                // skips the check.
                if (config != null && config.getSdk() != null && !config.getSdk().getBlacklistEvents().isEmpty() && config.getSdk().getBlacklistEvents().contains(action)) {
                    AppLogger.debug(TAG, "Blacklisted event not sent: " + action);
                    return;
                }

                // The page info order is category, then the fixed "APP", then the entry type set
                // by setAppEntryType.
                String[] pageInfo = {AegisConstants.category, "APP", AegisConstants.entryType};

                // customAttributes is forwarded as given and may be null.
                mController.enqueuePayload(action, pageInfo, customAttributes);
            }
        }
    }


}
