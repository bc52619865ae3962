// Stand-in for the vendor add-on SDK's OS build information, which can't be had: a device without
// the vendor's OS has no vendor OS version, so it reads as unknown (0), like com.oplus.os.OplusBuild.
package com.heytap.addon.os;

public final class OplusBuild {
    public static final int UNKNOWN = 0;

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return com.oplus.os.OplusBuild.getOplusOSVERSION();
    }
}
