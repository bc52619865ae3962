// Stand-in for the package lookup of the Tingle IPC SDK, which can't be had: Tingle's system-service
// proxies are served by the platform package that hosts Tingle; this names that host package.
package com.oplus.tingle;

public final class TinglePackageUtils {
    private static final String TINGLE_PACKAGE = "com.oplus.tingle";

    private TinglePackageUtils() {
    }

    public static String getTinglePackageName() {
        return TINGLE_PACKAGE;
    }
}
