// Stand-in for the vendor's smooth-rounded-corner display service, which can't be had: without it the system draws plain rounded corners.
package com.oplus.view;

public final class OplusSmoothRoundedManager {
    private OplusSmoothRoundedManager() {
    }

    public static boolean isSmoothRadiusOn() {
        return false;
    }
}
