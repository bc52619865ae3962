// Stand-in for the quick-app card client SDK's client (CardClient), which can't be had: the client starts the quick-app card engine, which is loaded from its own APK that no device here has. Here an init answers at once that the engine started, and its card is a plain view that draws nothing: as the lite engine does on a good load, a load of a card's uri (which carries the card's data, as the host builds it) reports the render's success and keeps the uri as the view's data (CardView); a load without one reports the render failed.
package com.nearme.instant.xcard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

public final class CardClient {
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
        callback.onInitSuccess();
    }

    public void setLaunchInterceptor(ILaunchInterceptor interceptor) {
        launchInterceptor = interceptor;
    }

    public void setLaunchInterceptorV1(ILaunchInterceptorV1 interceptor) {
        launchInterceptorV1 = interceptor;
    }

    /** The card the engine makes for a host. */
    public InstantCard createCard(Context context) {
        return new PlainCard(context);
    }

    public void destroy() {
        launchInterceptor = null;
        launchInterceptorV1 = null;
    }

    /** The engine's card, shown in a plain view. */
    private static final class PlainCard implements InstantCard {
        private final CardView view;
        private IRenderListener renderListener;

        PlainCard(Context context) {
            view = new CardView(context);
        }

        @Override public View getView() { return view; }

        @Override public void load(String uri, String params) {
            if (renderListener == null) return;
            if (uri == null || uri.isEmpty()) {
                renderListener.onRenderFailed(-1, "no card uri");
            } else {
                view.data = uri;
                renderListener.onRenderSuccess();
            }
        }

        @Override public void setRenderListener(IRenderListener listener) { renderListener = listener; }
        @Override public void onShow() {}
        @Override public void onHide() {}
        @Override public void onSubscribe() {}
        @Override public void onUnsubscribe() {}
        @Override public void sendMessage(int code, String msg) {}
        @Override public void replyMessage(int code, String msg) {}
        @Override public void registerMessageCallback(ICardMessageCallback callback) {}
        @Override public void unregisterMessageCallback() {}
        @Override public void setCardBlurHandler(BlurInterface blurInterface) {}
        @Override public void setRefreshable(boolean refreshable) {}
        @Override public void setScrollState(int state) {}
        @Override public void changeVisibilityManually(boolean manually) {}
        @Override public boolean supportLoadData() { return false; }
        @Override public void onLoadData() {}
        @Override public Object getCustomConfig(String key) { return null; }
        @Override public void notifyEngine(Bundle bundle, INotifyCallback callback) {}
        @Override public void setExtras(Map<String, Object> extras) {}
        @Override public void destroy() {}
    }

    /** The view of a card: its data is the uri that its last load was handed. */
    public static final class CardView extends View {
        private String data;

        CardView(Context context) {
            super(context);
        }

        public String getData() {
            return data;
        }
    }
}
