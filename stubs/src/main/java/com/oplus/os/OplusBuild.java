// Stand-in for the vendor OS build information, which can't be had: the vendor OS version follows the
// Android release it ships on, so it is derived from the platform's SDK level (Build.VERSION.SDK_INT),
// on the scale the callers compare with (23 = OS 12, 26 = OS 13, 30 = OS 14, 34 = OS 15, 37 = OS 16).
package com.oplus.os;

import android.os.Build;

public final class OplusBuild {
    public static final int UNKNOWN = 0;

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return VERSION.SDK_VERSION;
    }

    static int versionForSdk(int sdk) {
        if (sdk >= 36) {
            return 37;
        } else if (sdk == 35) {
            return 34;
        } else if (sdk == 34) {
            return 30;
        } else if (sdk == 33) {
            return 26;
        } else if (sdk >= 31) {
            return 23;
        }
        return UNKNOWN;
    }

    public static final class VERSION {
        public static int SDK_VERSION = versionForSdk(Build.VERSION.SDK_INT);
        public static int SDK_SUB_VERSION = UNKNOWN;
        public static String RELEASE = "";

        private VERSION() {
        }
    }
}
