/*
 * Process-wide singleton that copies the stored profile attributes into an outgoing payload and
 * keeps a flag saying whether profile data should be sent. The Context from the first getInstance
 * call is kept for every later read, and contexts passed in later calls are ignored.
 */
package com.sec.aegis.utils.profileInfo;

import android.content.Context;

import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.SdkPreferences;

import java.util.HashMap;

public class ProfileInfo {
    private static final String TAG = ProfileInfo.class.getSimpleName();

    private static ProfileInfo sInstance = null;

    private transient Context mContext;

    private transient boolean sendProfile = false;

    private ProfileInfo(Context context) {
        mContext = context;
        sendProfile = true;
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ProfileInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileInfo(context);
        }

        return sInstance;
    }

    public void getProfileAttributes(PayloadBean payloadBean) {
        HashMap<String, String> attrs = SdkPreferences.getInstance(mContext).getProfileAttributes();
        // A null or empty map both give the count "0"; otherwise it is the map size, so three
        // attributes give "3". The map goes onto the payload unchanged, so a null map stays null.
        String attrcount = "0";
        if (attrs != null && !attrs.isEmpty())
            attrcount = Integer.toString(attrs.size());

        payloadBean.setProfileAttributes(attrs);
        payloadBean.setProfileAttributesCount(attrcount);
    }

    public boolean isSendProfile() {
        return sendProfile;
    }

    public void setSendProfile(boolean sendProfile) {
        this.sendProfile = sendProfile;
    }
}
