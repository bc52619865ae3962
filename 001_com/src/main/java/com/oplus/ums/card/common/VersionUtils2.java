/*
 * Answers OS version threshold checks by reading the current vendor OS version or Android SDK
 * level on each call, and exposes a default version of zero.
 */
package com.oplus.ums.card.common;

import android.os.Build;

import com.heytap.addon.os.OplusBuild;

public final class VersionUtils2 {
    /**
     * The value is assigned in the static block rather than inline, so reading it from another
     * class triggers this class's initialization.
     */
    public static final int DEFAULT_VERSION;

    // Reads the OS version constants when the class is loaded.
    static {
        DEFAULT_VERSION = 0;
        int unknownVersion = OplusBuild.UNKNOWN;
        int unknownVersion1 = OplusBuild.UNKNOWN;
        int unknownVersion2 = OplusBuild.UNKNOWN;
        int unknownVersion3 = OplusBuild.UNKNOWN;
        int unknownVersion4 = OplusBuild.UNKNOWN;
        int unknownVersion5 = OplusBuild.UNKNOWN;
        int unknownVersion6 = OplusBuild.UNKNOWN;
    }

    public static boolean isOplusOs30OrLater() {
        int oplusOSVERSION = OplusBuild.getOplusOSVERSION();
        // The bound is inclusive: version 30 gives true and 29 gives false.
        return oplusOSVERSION >= 30;
    }

    public static boolean isOplusOs34OrLater() {
        int oplusOSVERSION = OplusBuild.getOplusOSVERSION();
        return oplusOSVERSION >= 34;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
