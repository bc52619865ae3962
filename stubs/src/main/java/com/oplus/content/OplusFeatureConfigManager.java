// Stand-in for the vendor's feature-config service, which can't be had: a feature counts as present
// when the platform's package manager lists it as a system feature.
package com.oplus.content;

import android.app.ActivityThread;
import android.content.Context;

public final class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager(null);

    private final Context context;

    private OplusFeatureConfigManager(Context context) {
        this.context = context;
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public static OplusFeatureConfigManager getInstance(Context context) {
        return new OplusFeatureConfigManager(context);
    }

    public boolean hasFeature(String name) {
        Context ctx = context != null ? context : ActivityThread.currentApplication();
        return ctx != null && ctx.getPackageManager().hasSystemFeature(name);
    }
}
