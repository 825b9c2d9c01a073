/*
 * Reports banner clicks to the Aegis analytics SDK. initialize must run first: it creates the
 * single shared AegisSDK instance, and until then trackEvent drops every event without error.
 * serviceLogs and deviceFeatureLogs build an attribute map from a banner-click intent. Each sends
 * a BANNER_CLICKED event under the home screen or the view-all screen name, chosen by isViewAll.
 * The constants name the events, attributes, values and screens used in these calls.
 */
package com.samsung.android.mfi.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.mfi.R;
import com.sec.aegis.sdk.AegisSDK;
import com.sec.aegis.utils.exceptionhadler.AegisException;

import java.util.HashMap;

public class AgeisAnalytics {

    private static String trackerID = "YOUR_TRACKER_ID";
    private static String encryptionKey = "YOUR_ENCRYPTION_KEY";
    private static String pfToken = "YOUR_PF_TOKEN";

    public final static boolean SUPPORT_AGEIS_ANALYTICS = true;

    // Event
    public static final String AGEIS_EVENT_NAVIGATE_BANNER = "NAVIGATE_BANNER";
    public static final String AGEIS_EVENT_BANNER_CLICKED = "BANNER_CLICKED";
    public static final String AGEIS_EVENT_BANNER_VIEWED = "BANNER_VIEWED";
    public static final String AGEIS_EVENT_VIEWALL_CLICKED = "VIEW_ALL_CLICKED";
    public static final String AGEIS_EVENT_WIDGET_ENABLED = "WIDGET_ENABLED";
    public static final String AGEIS_EVENT_WIDGET_DISABLED = "WIDGET_DISABLED";

    // Attribute
    public static final String AGEIS_ATTR_NAVIGATION_BUTTON = "NAVIGATION_BUTTON";
    public static final String AGEIS_ATTR_BANNER_PROMOTED = "BANNER_PROMOTED";
    public static final String AGEIS_ATTR_CAMPAIGN_ID = "CAMPAIGN_ID";
    public static final String AGEIS_ATTR_BANNER_TYPE = "BANNER_TYPE";
    public static final String AGEIS_ATTR_BANNER_PARTNER_NAME = "BANNER_PARTNER_NAME";
    public static final String AGEIS_ATTR_BANNER_PARTNER_ID = "BANNER_PARTNER_ID";
    public static final String AGEIS_ATTR_TOTAL_BANNERS = "BANNER_COUNT";
    public static final String AGEIS_ATTR_BANNER_COUNT = "TOTAL_BANNER_COUNT";
    public static final String AGEIS_ATTR_HOMESCREEN_SLOT = "HOME_SCREEN_SLOT";
    public static final String AGEIS_ATTR_VIEW_SOURCE = "VIEW_SOURCE";

    // Value
    public static final String AGEIS_VALUE_NAVIGATION_SWIPE = "Swipe";
    public static final String AGEIS_VALUE_NAVIGATION_LEFT = "Left";
    public static final String AGEIS_VALUE_NAVIGATION_RIGHT = "Right";
    public static final String AGEIS_VALUE_TRUE = "true";
    public static final String AGEIS_VALUE_FALSE = "false";

 // Value
    public static final String AGEIS_VALUE_BANNERTYPE_SERVICE = "Service Feature";
    public static final String AGEIS_VALUE_BANNERTYPE_FEATURE = "Device Feature";
    /**
     * Fixed partner ID that deviceFeatureLogs sends for every device feature click, in place of
     * the intent's campaignId.
     */
    public static final String AGEIS_VALUE_BANNERID_FEATURE = "0000000";

    // Screen
    public static final String AGEIS_SCREEN_HOMESCREEN = "Homescreen";
    public static final String AGEIS_SCREEN_VIEWALL = "First Depth";
    public static final String AGEIS_VALUE_WIDGET_DISABLED = "widget disabled";

    /**
     * Shared SDK handle. initialize sets it once, and trackEvent reads it and skips tracking while
     * it is null.
     */
    private static AegisSDK sInstance;

    public static void serviceLogs(Intent intent, boolean isViewAll){
        HashMap<String, String> bannerAttr = new HashMap<>();
        // Partner name and ID are both added when either extra is non-empty, so one of them may be
        // stored as null. When both are empty, the event carries only the type and promoted
        // attributes.
        if(!TextUtils.isEmpty(intent.getStringExtra("campaignTitle"))
                || !TextUtils.isEmpty(intent.getStringExtra("campaignId"))) {
            // Title of Campaign.
            bannerAttr.put(AGEIS_ATTR_BANNER_PARTNER_NAME, intent.getStringExtra("campaignTitle"));
            Log.d("MFIAppWidget", " serviceLogs()- Title Of Campaign campaignTitle");
            // Campaign Id
            bannerAttr.put(AGEIS_ATTR_BANNER_PARTNER_ID, intent.getStringExtra("campaignId"));
        }

        bannerAttr.put(AGEIS_ATTR_BANNER_TYPE, AGEIS_VALUE_BANNERTYPE_SERVICE);

        bannerAttr.put(AGEIS_ATTR_BANNER_PROMOTED, AGEIS_VALUE_TRUE);

        // The branches differ only in screen name: Homescreen when isViewAll is false, First Depth
        // otherwise.
        if(!isViewAll) {
            trackEvent(AGEIS_SCREEN_HOMESCREEN, AGEIS_EVENT_BANNER_CLICKED, bannerAttr);
        } else {
            trackEvent(AGEIS_SCREEN_VIEWALL, AGEIS_EVENT_BANNER_CLICKED, bannerAttr);
        }
    }

    /**
     * Unlike serviceLogs, this always adds the campaign title, even when it is null. It also marks
     * the banner as not promoted and uses the fixed feature ID instead of the intent's campaignId.
     */
    public static void deviceFeatureLogs(Intent intent, boolean isViewAll){


        HashMap<String, String> featureAttr = new HashMap<>();

        featureAttr.put(AGEIS_ATTR_BANNER_TYPE, AGEIS_VALUE_BANNERTYPE_FEATURE);

        featureAttr.put(AGEIS_ATTR_BANNER_PROMOTED, AGEIS_VALUE_FALSE);

        featureAttr.put(AGEIS_ATTR_BANNER_PARTNER_NAME, intent.getStringExtra("campaignTitle"));

        Log.d("MFIAppWidget", " deviceFeatureLogs()- Title Of Campaign campaignTitle");

        // Campaign Id
        featureAttr.put(AGEIS_ATTR_BANNER_PARTNER_ID, AGEIS_VALUE_BANNERID_FEATURE);
        if(!isViewAll) {
            trackEvent(AGEIS_SCREEN_HOMESCREEN, AGEIS_EVENT_BANNER_CLICKED, featureAttr);
        } else {
            trackEvent(AGEIS_SCREEN_VIEWALL, AGEIS_EVENT_BANNER_CLICKED, featureAttr);
        }
    }


    /**
     * Reads the shared instance into a local once, so the null check and the call use the same
     * reference. Any Exception from the SDK is printed and swallowed, so analytics failures do not
     * reach the caller.
     */
    public static void trackEvent(String screenName,String eventName, HashMap<String, String> attributes) {
        try {
            AegisSDK instance = sInstance;
            if (instance != null) {
                instance.trackEvent(screenName, eventName, attributes);
            }
        } catch (Exception e) {
           
        	e.printStackTrace();
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls do not
     * touch the SDK. An AegisException from SDK setup propagates to the caller, and sInstance then
     * stays null, so a later call can retry.
     */
    public static synchronized void initialize(Context context) throws AegisException{
        Log.d("MFIAppWidget", " AgeisAnalytics initialize");
        if (sInstance == null) {
            sInstance = AegisSDK.getInstance(context,
                    trackerID, encryptionKey, pfToken,
                    R.raw.aegis_app_tracker);
        }

    }

}
