// Stand-in for the vendor OS's ColorAppSwitchManager, which only the vendor's devices have: it keeps the registered observers; no app switch is ever reported on a device without it.
package com.color.app;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColorAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;
    private static final ColorAppSwitchManager INSTANCE = new ColorAppSwitchManager();
    private final Map<OnAppSwitchObserver, ColorAppSwitchConfig> mObservers = new ConcurrentHashMap<>();

    public interface OnAppSwitchObserver {
        void onActivityEnter(ColorAppEnterInfo info);

        void onActivityExit(ColorAppExitInfo info);

        void onAppEnter(ColorAppEnterInfo info);

        void onAppExit(ColorAppExitInfo info);
    }

    public static ColorAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, ColorAppSwitchConfig config) {
        if (observer == null) {
            return false;
        }
        mObservers.put(observer, config == null ? new ColorAppSwitchConfig() : config);
        return true;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observer != null && mObservers.remove(observer) != null;
    }
}
