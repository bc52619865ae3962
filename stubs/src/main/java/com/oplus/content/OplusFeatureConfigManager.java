// Stand-in for the vendor OS feature registry, which can't be had: a device without the vendor's OS
// declares none of the vendor's features, so every lookup answers false.
package com.oplus.content;

import android.content.Context;

public final class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    private OplusFeatureConfigManager() {
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public static OplusFeatureConfigManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return false;
    }
}
