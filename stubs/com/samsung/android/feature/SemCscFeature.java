package com.samsung.android.feature;

import android.os.SystemProperties;

/**
 * Stand-in for the device firmware's CSC (country-specific configuration) features. Each feature
 * is read from the Android system property of the same name; an unset feature answers "".
 */
public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String name) {
        return SystemProperties.get(name, "");
    }
}
