/*
 * Builds fresh user and device attribute objects from the clock, the default time zone, the SDK
 * preferences, device lookups and the current config, then sets them on the given payload with its
 * date, user agent and session ID. The config is read again on every call, so a config change
 * takes effect from the next payload. The singleton's constructor runs once per process, so the
 * launch timestamps are taken on the first getInstance and reused for every payload after it.
 */
package com.sec.aegis.utils.deviceinfo;

import android.content.Context;
import android.text.TextUtils;

import com.sec.aegis.beans.DeviceAttributesBean;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.dispatch.ConfigController;
import com.sec.aegis.utils.SDKUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills a merged payload's user and device attributes. Each attribute is sent only where the
 * config's event switch for it is "1". Creating the instance records this launch's time, and the
 * first launch time once.
 */
public class DeviceInfo {
    /**
     * Created on the first getInstance; later calls reuse it and ignore their context argument.
     */
    private static DeviceInfo instance;
    private Context context;
    private SdkPreferences preferences;
    /**
     * Reported as the last launch time in every payload of this process.
     */
    private long appLaunchTime;

    private DeviceInfo(Context context) {
        this.context = context;
        preferences = SdkPreferences.getInstance(context);
        appLaunchTime = System.currentTimeMillis();
        // 1 is the preference's value when it was never written
        if (preferences.getFirstAppLaunchedTime() == 1L) {
            preferences.setFirstAppLaunchedTime(appLaunchTime);
        }
        // Written on each creation, so every new process replaces the previous launch time.
        preferences.setLastAppLaunchedTime(appLaunchTime);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and record the launch
     * twice.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Only the exact string "1" turns a switch on; null, "0", "true" or " 1" all count as off.
     */
    private static boolean on(String eventSwitch) {
        return "1".equals(eventSwitch);
    }

    public void getEventAttributes(PayloadBean payload, long logTime) {
        GetConfigBean config = ConfigController.getInstance(context).getConfig();
        // With no config or no event section, a freshly constructed EventAttributes supplies the
        // switches.
        GetConfigBean.EventAttributes event = config != null && config.getEvent() != null
                ? config.getEvent() : new GetConfigBean.EventAttributes();
        PayloadBean.UserAttributes user = new PayloadBean.UserAttributes();
        DeviceAttributesBean device = new DeviceAttributesBean();

        // The timestamp, zone, OS name, push type, network type and package are set whatever the
        // switches say.
        user.setDeviceTs(Long.toString(logTime));
        TimeZone timeZone = TimeZone.getDefault();
        user.setDeviceTz(timeZone.getID());
        // getOffset gives milliseconds at logTime, daylight saving included, and integer division
        // by 60000 gives minutes: a zone 5 h 30 min ahead gives 19800000 / 60000 = 330, one 5 h
        // behind gives -300.
        user.setDeviceTzOffset(Integer.toString(timeZone.getOffset(logTime) / 60000));
        user.setDeviceOsName("Android");
        user.setDevicePushType(preferences.getAppPushType());
        user.setDeviceNetworkType(SDKUtils.getNetWorkType(context));
        device.setAppPackage(context.getPackageName());

        if (on(event.getDeviceModelNumber())) user.setModelNumber(SDKUtils.getDeviceModelNumber());
        if (on(event.getAppVersionAndCode())) {
            user.setAppVersionName(SDKUtils.getAppVersionName(context));
            user.setAppVersionCode(Integer.toString(SDKUtils.getAppVersionCode(context)));
        }
        if (on(event.getOsVersion())) {
            user.setOsVersion(SDKUtils.getDeviceOSVersion());
            user.setOsApiVersion(Integer.toString(SDKUtils.getDeviceOSAPIVersion()));
        }
        if (on(event.getSdkVersion())) {
            user.setSdkVersionName(SDKUtils.getAegisSDKVersionName());
            user.setSdkVersionCode(SDKUtils.getAegisSDKVersionCode());
        }
        if (on(event.getDeviceBuildVersion())) user.setDeviceBuildVersion(SDKUtils.getDeviceBuildVersion());
        if (on(event.getImei())) {
            user.setImei1(SDKUtils.getIMEINumber(context, 0));
            user.setImei2(SDKUtils.getIMEINumber(context, 1));
        }
        if (on(event.getFirstAppLaunchTime())) user.setAppFirstLaunchTime(preferences.getFirstAppLaunchedTime());
        if (on(event.getLastAppLaunchTime())) user.setAppLastLaunchTime(appLaunchTime);
        if (on(event.getAppInstallType())) {
            SDKUtils.AppType appType = SDKUtils.getAppInstallType(context);
            // A null install type is reported as the SDK's default constant rather than left out.
            user.setAppInstallType(appType != null ? appType.name() : AegisConstants.defaultInstallType);
        }
        if (on(event.getAppInstallReferrer())) user.setAppInstallReferrer(preferences.getAppReferrer());
        // Coordinates are stored as strings and parsed here; an empty or missing stored latitude
        // skips both fields.
        if (on(event.getLocation()) && !TextUtils.isEmpty(preferences.getDeviceLatitude())) {
            user.setLatitude(Double.valueOf(preferences.getDeviceLatitude()));
            user.setLongitude(Double.valueOf(preferences.getDeviceLongitude()));
        }
        // From here the identifiers are written to both objects, so the user and device sections
        // carry the same values.
        if (on(event.getDeviceId())) {
            String deviceId = SDKUtils.getDeviceID(context);
            user.setAegisId(deviceId);
            device.setAegisId(deviceId);
        }
        if (on(event.getGoogleAdId())) {
            user.setGaid(preferences.getGoogleAdid());
            device.setGaid(preferences.getGoogleAdid());
        }
        if (on(event.getFcmToken())) {
            user.setFcmToken(preferences.getFcmToken());
            device.setFcmToken(preferences.getFcmToken());
        }
        if (on(event.getLazyUserId())) {
            user.setLazyUserId(preferences.getLazyUserId());
            device.setLazyUserId(preferences.getLazyUserId());
        }
        if (on(event.getRegisteredUserId())) {
            user.setRegUserId(preferences.getRegisteredUserId());
            device.setRegUserId(preferences.getRegisteredUserId());
        }
        if (on(event.getSamsungAccountId())) {
            user.setSamsungAccountId(preferences.getAccountId());
            device.setSamsungAccountId(preferences.getAccountId());
        }
        // Installed apps, operator, MCC, MNC and brand go only into the device attributes.
        if (on(event.getInstalledApps())) device.setInstalledApps(SDKUtils.getInstalledApps(context));
        if (on(event.getNetworkProviderName())) {
            device.setNetworkProvider(SDKUtils.getNetworkOperatorName(context));
            device.setDeviceMcc(SDKUtils.getDeviceMcc(context));
            device.setDeviceMnc(SDKUtils.getDeviceMnc(context));
        }
        if (on(event.getDeviceBrandName())) device.setBrandName(SDKUtils.getDeviceBrandName());

        // US locale keeps the digits ASCII; the default time zone decides the day, so logTime 0
        // gives 1970-01-01 in UTC and 1969-12-31 in any zone west of it.
        payload.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(logTime)));
        payload.setUserAgent(SDKUtils.getUserAgent());
        payload.setSessionId(SDKUtils.getSessionID(context));
        payload.setUserAttributes(user);
        payload.setDeviceAttributes(device);
    }
}
