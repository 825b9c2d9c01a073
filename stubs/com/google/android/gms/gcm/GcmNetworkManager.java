package com.google.android.gms.gcm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google's GCM network manager, which Play services provides on a device. A plain
 * scheduler: it keeps the scheduled tasks by tag, and cancelling removes them. Running a task is
 * the host's part: it starts the task's service, whose onStartCommand runs it.
 */
public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static GcmNetworkManager sInstance;
    private final Map<String, PeriodicTask> mTasks = new HashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager();
        }
        return sInstance;
    }

    public synchronized void schedule(PeriodicTask task) {
        if (task.isUpdateCurrent() || !mTasks.containsKey(task.getTag())) {
            mTasks.put(task.getTag(), task);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        PeriodicTask task = mTasks.get(tag);
        if (task != null && task.getServiceName().equals(service.getName())) {
            mTasks.remove(tag);
        }
    }

    public synchronized PeriodicTask getScheduledTask(String tag) {
        return mTasks.get(tag);
    }
}
