package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * The app's tracker JSON (raw resource): profile attributes sent with the payload, and the screen
 * names that lifecycle events report in place of class names.
 */
public class AppTrackerBean {

    @SerializedName("profileAttributes")
    private HashMap<String, String> profileAttributes;

    @SerializedName("screenNames")
    private List<ScreenName> screenNames;

    public HashMap<String, String> getProfileAttributes() {
        return profileAttributes;
    }

    public List<ScreenName> getScreenNames() {
        return screenNames;
    }

    public static class ScreenName {
        @SerializedName("className")
        private String className;

        @SerializedName("screenName")
        private String screenName;

        public String getClassName() {
            return className;
        }

        public String getScreenName() {
            return screenName;
        }
    }
}
