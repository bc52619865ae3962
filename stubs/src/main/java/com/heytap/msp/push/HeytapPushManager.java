// Stand-in for the push SDK's entry point, which can't be had: the push server is not rebuilt, so no device
// supports push here and a registration attempt is answered with an error.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    /** Error code given to a registration that no push service can take. */
    public static final int ERROR_NO_PUSH_SERVICE = -1;

    private static volatile boolean initialized;

    private HeytapPushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_PUSH_SERVICE, initialized ? "no push service on this device" : "push not initialized");
        }
    }
}
