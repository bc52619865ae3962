// Stand-in for the quick-app card engine's card (the engine, loaded from its own APK, can't be had): the
// members the card SDK's delegator calls.
package org.brivirel.card.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import com.nearme.instant.xcard.BlurInterface;
import com.nearme.instant.xcard.IRenderListener;
import com.nearme.instant.xcard.IRenderListenerV1;
import com.nearme.instant.xcard.statitics.StatFieldConfig;
import java.util.Map;

public interface Card {
    void load();
    void setErrorPlaceHolder(View view);
    void setLoadingPlaceHolder(View view);
    void load(String url);
    void setErrorPlaceHolder(int resId);
    void setLoadingPlaceHolder(int resId);
    void load(String url, String params);
    void load(String url, boolean update);
    void setExtras(Map<String, Object> extras);
    void onUnsubscribe();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void fold(boolean isFold);
    void onHide();
    int getCardState();
    void setVisible(boolean visible);
    Bitmap getCardViewSnapshot();
    Object getCustomConfig(String configName);
    void setScrollState(int state);
    String getUri();
    boolean isDestroyed();
    void setRefreshable(boolean refreshable);
    boolean supportLoadData();
    boolean isRefreshable();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void setRenderListenerV1(IRenderListenerV1 listener);
    void setCardBlurHandler(BlurInterface handler);
    void replyMessage(int token, String message);
    void updateViewAlpha(float alpha);
    void notifyEngine(Bundle bundle, NotifyCallbackListener callBack);
    void sendMessage(int token, String message);
    void setMessageCallback(CardMessageCallback callback);
    void registerMessageCallback(CardCallback callback);
    void unregisterMessageCallback();
    void setStatFieldConfig(StatFieldConfig statFieldConfig);
    void setPackageListener(PackageListener listener);
    void setRenderListener(IRenderListener listener);
    void onDestroy();
    void destroy();
    void changeVisibilityManually(boolean visible);
    void onSubscribe();
    void setAutoDestroy(boolean autoDestroy);
    void onLoadData();
    void onShow();
    void setLifecycleCallback(CardLifecycleCallback callback);
    View getView();
}
