package com.samsung.android.feature;

import android.os.SystemProperties;

/**
 * Stand-in for the device firmware's floating features. Each feature is read from the Android
 * system property of the same name; an unset feature answers false.
 */
public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String name) {
        return SystemProperties.getBoolean(name, false);
    }
}
