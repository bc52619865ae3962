/*
 * Keeps one process-wide BaseClient that uses the serviceClient flag, which selects the first bind
 * action in connectToMetaManager, and has no status consumer.
 */
package com.oplus.onet.mmsdk;

import android.content.Context;
import android.util.Log;

import com.oplus.ums.card.configuration.proxy.UserBehaviorConsumer;

public final class ServiceClient extends BaseClient {
    public static volatile ServiceClient instance;

    public static ServiceClient getInstance(Context context) {
        Log.d("[MetaManagerSDK]:ServiceClient", "getInstance context: " + context);
        if (context == null) {
            Log.e("[MetaManagerSDK]:ServiceClient", "getInstance context is empty.");
            return null;
        }
        // Double-checked locking on the volatile field builds the instance only once. Later calls
        // return it and ignore their own context, but a null context still returns null first.
        if (instance == null) {
            synchronized (ServiceClient.class) {
                if (instance == null) {
                    instance = new ServiceClient(context, "serviceClient", null);
                }
            }
        }
        return instance;
    }

    public ServiceClient(Context context, String clientFlag, UserBehaviorConsumer userBehaviorConsumer) {
        super(context, clientFlag, userBehaviorConsumer);
    }
}
