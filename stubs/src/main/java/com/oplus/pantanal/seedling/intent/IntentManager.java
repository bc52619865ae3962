// Stand-in for the host's seedling support SDK intent manager, which can't be had: it keeps the result callbacks of sent intents by key and hands each result to its callback once.
package com.oplus.pantanal.seedling.intent;

import java.util.concurrent.ConcurrentHashMap;

public final class IntentManager {

    public static final ConcurrentHashMap<String, IIntentResultCallBack> callbacks = new ConcurrentHashMap<>();

    public static String getCallbackKey(Long timestamp, String action) {
        return action + "_" + timestamp;
    }

    public static void dispatchResult(IntentManager manager, int resultCode, String key, IIntentResultCallBack callback, String action, int flag, Long timestamp) {
        callbacks.remove(key);
        if (callback != null) {
            callback.onResult(resultCode, action, flag);
        }
    }
}
