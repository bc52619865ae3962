// Stand-in for the browser tools' device lookups, which can't be had: brand, region and device type come from the Android build and configuration; the maker's sub-brand list is not known here, so no device counts as of that brand.
package com.heytap.browser.tools.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getPhoneBrand(Context context) {
        return Build.BRAND;
    }

    /** The region of the current locale, as an upper-case country code. */
    public static String getRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry().toUpperCase(Locale.US);
    }

    /** 1 (a tablet) when the smallest screen width is 600 dp or more, else 0 (a phone). */
    public static int getDeviceType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    public static boolean isOpsBrand(Context context) {
        return false;
    }
}
