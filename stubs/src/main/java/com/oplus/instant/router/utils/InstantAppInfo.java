// Stand-in for the vendor instant-app router SDK's platform lookup, which can't be had: a device
// without the vendor's quick app platform has no platform package, so it answers null.
package com.oplus.instant.router.utils;

import android.content.Context;

public final class InstantAppInfo {
    private InstantAppInfo() {
    }

    public static String getPlatformPackageName(Context context) {
        return null;
    }
}
