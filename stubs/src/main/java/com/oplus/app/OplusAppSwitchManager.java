// Stand-in for the vendor OS's OplusAppSwitchManager, which only the vendor's devices have: it keeps the registered observers; no app switch is ever reported on a device without it.
package com.oplus.app;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> mObservers = new ConcurrentHashMap<>();

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        if (observer == null) {
            return false;
        }
        mObservers.put(observer, config == null ? new OplusAppSwitchConfig() : config);
        return true;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observer != null && mObservers.remove(observer) != null;
    }
}
