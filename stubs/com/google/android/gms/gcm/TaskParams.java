package com.google.android.gms.gcm;

/**
 * Stand-in for the parameters GCM hands a task service: the tag of the task that is run.
 */
public class TaskParams {
    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
