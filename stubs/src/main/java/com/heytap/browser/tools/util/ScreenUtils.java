// Stand-in for the browser tools' screen lookups, which can't be had: the screen size in pixels from the display metrics.
package com.heytap.browser.tools.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** {width, height} in pixels, the shorter side first. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        return new int[]{width, height};
    }
}
