// Stand-in for the vendor UI library's theme overlay, which can't be had: the vendor's overlay
// themes are not available, so applying them leaves the context's own theme in force.
package com.garberex.appcompat.theme;

import android.content.Context;

public final class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
