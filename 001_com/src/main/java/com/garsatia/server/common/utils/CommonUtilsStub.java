package com.garsatia.server.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads a package's information from the package manager; PackageInfoCache holds one lazily.
 */
public final class CommonUtilsStub {
    /**
     * Returns null when the package is not installed.
     */
    public PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
