// Stand-in for the vendor OS's IOplusDeepThinkerManager, which only the vendor's devices have: no sleep is predicted; callbacks are kept.
package com.oplus.deepthinker;

import com.oplus.deepthinker.sdk.aidl.proton.deepsleep.TotalPredictResult;
import com.oplus.eventhub.sdk.EventCallback;
import com.oplus.eventhub.sdk.aidl.EventRequestConfig;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IOplusDeepThinkerManager {
    private final Map<EventCallback, EventRequestConfig> mCallbacks = new ConcurrentHashMap<>();

    public TotalPredictResult getDeepSleepTotalPredictResult() {
        return null;
    }

    public boolean registerCallback(EventCallback callback, EventRequestConfig config) {
        if (callback == null || config == null) {
            return false;
        }
        mCallbacks.put(callback, config);
        return true;
    }

    public boolean unregisterCallback(EventCallback callback) {
        return callback != null && mCallbacks.remove(callback) != null;
    }
}
