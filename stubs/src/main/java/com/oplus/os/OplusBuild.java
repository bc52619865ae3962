// Stand-in for the vendor OS build information, which can't be had: a device without the vendor's OS
// has no vendor OS version, so every value reads as unknown (0, or an empty release name).
package com.oplus.os;

public final class OplusBuild {
    public static final int UNKNOWN = 0;

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return UNKNOWN;
    }

    public static final class VERSION {
        public static int SDK_VERSION = UNKNOWN;
        public static int SDK_SUB_VERSION = UNKNOWN;
        public static String RELEASE = "";

        private VERSION() {
        }
    }
}
