// Stand-in for the vendor OS feature registry, which can't be had: a device without the vendor's OS
// declares none of the vendor's features, so every lookup answers false unless a test's own call declares one.
package com.oplus.content;

import android.content.Context;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();
    /** The features that a test declares; none otherwise. */
    public static final Set<String> DECLARED = ConcurrentHashMap.newKeySet();

    private OplusFeatureConfigManager() {
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public static OplusFeatureConfigManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return DECLARED.contains(name);
    }
}
