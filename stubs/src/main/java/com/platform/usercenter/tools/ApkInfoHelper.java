// Stand-in for the account SDK's package helper (the vendor's sign-in SDK can't be had): asks the
// package manager whether a package is installed and for its version code (0 when it isn't).
package com.platform.usercenter.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApkInfoHelper {
    private ApkInfoHelper() {
    }

    public static boolean hasAPK(Context context, String packageName) {
        return getVersionCode(context, packageName) > 0;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}
