// Stand-in for the vendor instant-app router SDK's platform lookup, which can't be had: the quick app platform is the
// installed one of the platform packages that the program's own package watch names, else null (no platform).
package com.oplus.instant.router.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class InstantAppInfo {
    private InstantAppInfo() {
    }

    public static String getPlatformPackageName(Context context) {
        for (String name : new String[] {"com.nearme.instant.platform", "com.heytap.instant.platform"}) {
            try {
                context.getPackageManager().getApplicationInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return null;
    }
}
