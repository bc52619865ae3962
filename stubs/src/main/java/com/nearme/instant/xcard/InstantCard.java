// Stand-in for the quick-app card client SDK's card (InstantCard), which can't be had: a card is made by the quick-app card engine, whose stand-in makes a plain one (CardClient.PlainCard); the type holds the calls the app makes on a card.
package com.nearme.instant.xcard;

import android.os.Bundle;
import android.view.View;

import java.util.Map;

public interface InstantCard {
    View getView();

    void load(String uri, String params);

    void onShow();

    void onHide();

    void onSubscribe();

    void onUnsubscribe();

    void sendMessage(int code, String msg);

    void replyMessage(int code, String msg);

    void registerMessageCallback(ICardMessageCallback callback);

    void unregisterMessageCallback();

    void setRenderListener(IRenderListener listener);

    void setCardBlurHandler(BlurInterface blurInterface);

    void setRefreshable(boolean refreshable);

    void setScrollState(int state);

    void changeVisibilityManually(boolean manually);

    boolean supportLoadData();

    void onLoadData();

    Object getCustomConfig(String key);

    void notifyEngine(Bundle bundle, INotifyCallback callback);

    void setExtras(Map<String, Object> extras);

    void destroy();
}
