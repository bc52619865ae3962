/*
 * Wraps an app-info object from either platform generation in one type. It copies the application
 * info and windowing mode into public fields at construction and keeps the source object in a
 * private field.
 */
package com.heytap.addon.app;

import android.content.pm.ApplicationInfo;

import com.color.app.ColorAppInfo;
import com.heytap.addon.utils.VersionUtils;

public class OplusAppInfo {

    public static int ACTIVITY_TYPE_RECENTS;
    public static int WINDOWING_MODE_PINNED;

    static {
        // Both branches assign the same numbers, so these constants are 3 and 2 on every platform
        // version.
        if (VersionUtils.greaterOrEqualsToR()) {
            ACTIVITY_TYPE_RECENTS = 3;
            WINDOWING_MODE_PINNED = 2;
        } else {
            ACTIVITY_TYPE_RECENTS = 3;
            WINDOWING_MODE_PINNED = 2;
        }
    }

    public ApplicationInfo appInfo;

    public int windowingMode;

    private ColorAppInfo mColorAppInfo;
    private com.oplus.app.OplusAppInfo mOplusAppInfo;

    /**
     * Fields are copied once here, so a later change to the source's windowingMode is not seen,
     * while appInfo shares the same ApplicationInfo reference.
     */
    public OplusAppInfo(com.oplus.app.OplusAppInfo oplusAppInfo) {
        this.mOplusAppInfo = oplusAppInfo;
        this.appInfo = oplusAppInfo.appInfo;
        this.windowingMode = oplusAppInfo.windowingMode;
    }

    public OplusAppInfo(ColorAppInfo colorAppInfo) {
        this.mColorAppInfo = colorAppInfo;
        this.appInfo = colorAppInfo.appInfo;
        this.windowingMode = colorAppInfo.windowingMode;
    }
}
