/*
 * Each builder writes into its own single map; build returns a copy, so setter calls made
 * afterwards leave maps already built unchanged.
 */
package com.samsung.context.sdk.samsunganalytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor analytics SDK's log builders. Each builder builds the plain map that
 * SamsungAnalytics.sendLog takes: a "type" entry and one entry a value that was set.
 */
public class LogBuilders {

    public abstract static class LogBuilder {
        protected final Map<String, String> mLog = new HashMap<>();

        protected LogBuilder(String type) {
            mLog.put("type", type);
        }

        public LogBuilder setScreenView(String screenView) {
            mLog.put("screen", screenView);
            return this;
        }

        public LogBuilder setScreenViewDetail(String detail) {
            mLog.put("screenDetail", detail);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mLog);
        }
    }

    public static class EventBuilder extends LogBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setEventName(String name) {
            mLog.put("event", name);
            return this;
        }

        public EventBuilder setEventDetail(String detail) {
            mLog.put("detail", detail);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            mLog.put("value", Long.toString(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends LogBuilder {
        public ScreenViewBuilder() {
            super("screen");
        }
    }

    public static class ExceptionBuilder extends LogBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setMessage(String message) {
            mLog.put("message", message);
            return this;
        }
    }

    public static class SettingBuilder extends LogBuilder {
        public SettingBuilder() {
            super("setting");
        }

        /**
         * Any key is accepted, so a key named type overwrites the builder's type entry.
         */
        public SettingBuilder set(String key, String value) {
            mLog.put(key, value);
            return this;
        }

        public SettingBuilder set(String key, boolean value) {
            return set(key, Boolean.toString(value));
        }

        public SettingBuilder set(String key, float value) {
            return set(key, Float.toString(value));
        }

        public SettingBuilder set(String key, Set<String> value) {
            return set(key, TextUtils.join(",", value));
        }
    }

    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> mPrefs = new HashMap<>();

        /**
         * Repeated values for a key collapse into one set entry; build copies only the outer map,
         * so its sets stay shared with this builder.
         */
        public SettingPrefBuilder addKey(String key, String value) {
            if (!mPrefs.containsKey(key)) {
                mPrefs.put(key, new HashSet<String>());
            }
            mPrefs.get(key).add(value);
            return this;
        }

        public Map<String, Set<String>> build() {
            return new HashMap<>(mPrefs);
        }
    }
}
