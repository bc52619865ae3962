// Stand-in for the quick-app card client SDK's client (CardClient), which can't be had: the client starts the quick-app card engine, which is loaded from its own APK that no device here has, so an init answers at once that the engine is not found.
package com.nearme.instant.xcard;

import android.content.Context;
import android.os.Bundle;

public final class CardClient {
    /** The init failure code: no quick-app card engine is installed. */
    public static final int CODE_ENGINE_NOT_FOUND = 1;

    private static final CardClient INSTANCE = new CardClient();

    private ILaunchInterceptor launchInterceptor;
    private ILaunchInterceptorV1 launchInterceptorV1;

    private CardClient() {
    }

    public static CardClient getInstance() {
        return INSTANCE;
    }

    public static void initAsync(Context context, ICardEngineCallback callback, Bundle bundle) {
        initAsync(context, null, callback, bundle);
    }

    public static void initAsync(Context context, Context resContext, ICardEngineCallback callback, Bundle bundle) {
        callback.onInitFailure(CODE_ENGINE_NOT_FOUND, new IllegalStateException("no quick-app card engine on this device"));
    }

    public void setLaunchInterceptor(ILaunchInterceptor interceptor) {
        launchInterceptor = interceptor;
    }

    public void setLaunchInterceptorV1(ILaunchInterceptorV1 interceptor) {
        launchInterceptorV1 = interceptor;
    }

    /** The card the engine makes for a host; without an engine, none. */
    public InstantCard createCard(Context context) {
        return null;
    }

    public void destroy() {
        launchInterceptor = null;
        launchInterceptorV1 = null;
    }
}
