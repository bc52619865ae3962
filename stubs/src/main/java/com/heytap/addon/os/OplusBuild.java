// Stand-in for the vendor add-on SDK's OS build information, which can't be had: the vendor OS
// version is com.oplus.os.OplusBuild's, derived from the platform's SDK level.
package com.heytap.addon.os;

public final class OplusBuild {
    public static final int UNKNOWN = 0;

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return com.oplus.os.OplusBuild.getOplusOSVERSION();
    }
}
