/*
 * Holds the permission string that PackageReceiver requires of receivers of its widget update
 * broadcasts.
 */
package com.samsung.android.mfi;

public final class Manifest {
    public static final class permission {
        public static final String UPDATE_WIDGET = "com.samsung.android.mfi.UPDATE_WIDGET";
    }
}
