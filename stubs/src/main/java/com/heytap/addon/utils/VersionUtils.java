// Stand-in for the addon SDK's version check, which can't be had: it compares the running API level.
package com.heytap.addon.utils;

import android.os.Build;

public final class VersionUtils {
    private VersionUtils() {
    }

    public static boolean greaterOrEqualsToQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean greaterOrEqualsToR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
