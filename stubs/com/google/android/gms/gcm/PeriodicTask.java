package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's periodic task description: the values its builder was given.
 */
public class PeriodicTask {
    private final String mServiceName;
    private final String mTag;
    private final long mPeriod;
    private final boolean mUpdateCurrent;

    private PeriodicTask(Builder builder) {
        mServiceName = builder.mService.getName();
        mTag = builder.mTag;
        mPeriod = builder.mPeriod;
        mUpdateCurrent = builder.mUpdateCurrent;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getTag() {
        return mTag;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private long mPeriod;
        private boolean mUpdateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            mPeriod = seconds;
            return this;
        }

        /**
         * In this stub setFlex, setPersisted, setRequiresCharging and setRequiredNetwork keep
         * nothing, unlike GCM's builder, which records these values for the scheduler.
         */
        public Builder setFlex(long seconds) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public PeriodicTask build() {
            if (mService == null || mTag == null) {
                throw new IllegalArgumentException("a periodic task needs a service and a tag");
            }
            return new PeriodicTask(this);
        }
    }
}
