/*
 * Assembles one upload body: PayloadBean carries date, session, user agent, user, device and
 * profile attributes plus a list of events, all named for JSON by @SerializedName. Payload, one
 * event, is both an element of that list and an ORMLite row of table PayLoad, so the same object
 * can be stored locally and serialized. UserAttributes extends UserAttributesBean with device
 * clock and platform fields, and Gson writes the inherited keys and the new ones side by side in
 * one object.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PayloadBean implements Serializable {
    @SerializedName("EVENTS_COUNT")
    private int eventsCount;
    @SerializedName("DATE")
    private String date;
    @SerializedName("USER_ATTRIBUTES")
    private UserAttributes userAttributes;
    @SerializedName("DEVICE_ATTRIBUTES")
    private DeviceAttributesBean deviceAttributes;
    @SerializedName("EVENTS_INFO")
    private ArrayList<Payload> events;
    @SerializedName("USER_AGENT")
    private String userAgent;
    @SerializedName("SESSION_ID")
    private String sessionId;
    @SerializedName("PROFILE_ATTRIBUTES")
    private HashMap<String, String> profileAttributes;
    @SerializedName("PROFILE_ATTRIBUTES_COUNT")
    private String profileAttributesCount;

    public UserAttributes getUserAttributes() {
        return userAttributes;
    }

    public void setDeviceAttributes(DeviceAttributesBean deviceAttributes){
        this.deviceAttributes = deviceAttributes;
    }

    /**
     * Creates the list on first use, then resets eventsCount to the list size, so after three
     * calls EVENTS_COUNT is 3. Before any call the list is null and the count is 0. The count
     * stays right only while events change through this method.
     */
    public void addEvent(Payload event) {
        if (events == null)
            events = new ArrayList<>();
        events.add(event);
        eventsCount = events.size();
    }

    public void setUserAttributes(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProfileAttributes(HashMap<String, String> profileAttributes) {
        this.profileAttributes = profileAttributes;
    }

    public HashMap<String, String> getProfileAttributes() {
        return profileAttributes;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Set independently of profileAttributes; nothing here derives it from the map, so the caller
     * must keep the two in step.
     */
    public void setProfileAttributesCount(String profileAttributesCount) {
        this.profileAttributesCount = profileAttributesCount;
    }

    @DatabaseTable(tableName = "PayLoad")
    public static class Payload implements Serializable {
        @SerializedName("ENTRY_POINT")
        @DatabaseField(columnName = "mEntryPoint")
        private String entryPoint;
        @SerializedName("EVENT_SECTION")
        @DatabaseField(columnName = "mSection")
        private String eventSection;
        /**
         * generatedId lets the database assign the id when the row is created. It is null for an
         * event not yet stored and goes to JSON under ID once assigned.
         */
        @SerializedName("ID")
        @DatabaseField(columnName = "id", generatedId = true)
        private Integer id;
        @SerializedName("EVENT_TYPE")
        @DatabaseField(columnName = "mEventType")
        private String eventType;
        @SerializedName("EVENT_ACTION")
        @DatabaseField(columnName = "mEventAction")
        private String eventAction;
        /**
         * The map is written as one Java-serialized blob in column mEventAttributes, while Gson
         * writes it as a nested JSON object under EVENT_ATTRS.
         */
        @SerializedName("EVENT_ATTRS")
        @DatabaseField(columnName = "mEventAttributes", dataType = DataType.SERIALIZABLE)
        private HashMap<String, String> eventAttributes;
        @SerializedName("EVENT_G_TIME")
        @DatabaseField(columnName = "mEventGTime")
        private String eventGTime;
        @DatabaseField(columnName = "logTime")
        private transient Long logTime;

        public Integer getId() {
            return id;
        }


        public void setEventAction(String eventAction) {
            this.eventAction = eventAction;
        }


        public void setEventAttributes(HashMap<String, String> eventAttributes) {
            this.eventAttributes = eventAttributes;
        }

        public Long getLogTime() {
            return logTime;
        }

        public void setEventSection(String eventSection) {
            this.eventSection = eventSection;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public void setEntryPoint(String entryPoint) {
            this.entryPoint = entryPoint;
        }

        public void setEventGTime(String eventGTime) {
            this.eventGTime = eventGTime;
        }


    }

    public static class Response implements Serializable {
        public static class Detail implements Serializable {

        }
    }

    /**
     * Gson serializes superclass fields too, so the JSON object holds the UserAttributesBean keys
     * plus DEVICE_TS through DEVICE_PUSH_TYPE. A field here that reused an inherited key name
     * would make Gson reject the class.
     */
    public static class UserAttributes extends UserAttributesBean implements Serializable {

        @SerializedName("DEVICE_TS")
        private String deviceTs;

        @SerializedName("DEVICE_TZ")
        private String deviceTz;

        @SerializedName("DEVICE_TZ_OFFSET")
        private String deviceTzOffset;

        @SerializedName("DEVICE_OS_NAME")
        private String deviceOsName;

        @SerializedName("DEVICE_PUSH_TYPE")
        private String devicePushType;

        public String getDeviceTs() {
            return deviceTs;
        }

        public void setDeviceTs(String deviceTs) {
            this.deviceTs = deviceTs;
        }

        public void setDeviceTz(String deviceTz) {
            this.deviceTz = deviceTz;
        }

        public void setDeviceTzOffset(String deviceTzOffset) {
            this.deviceTzOffset = deviceTzOffset;
        }

        public void setDeviceOsName(String deviceOsName) {
            this.deviceOsName = deviceOsName;
        }

        public void setDevicePushType(String devicePushType) {
            this.devicePushType = devicePushType;
        }
    }
}
