package com.oplus.seedling.sdk.seedling;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback;
import com.oplus.seedling.sdk.callback.StartActivityCallback;

import java.util.List;
import java.util.Map;

/**
 * A seedling card as the seedling plug-in's engine builds it for a host (the card framework's
 * seedlings implement it): its view, its data and the host's events.
 */
public interface ISeedling {
    View getView();

    String getServiceId();

    long getTimestamp();

    String getCodeContext();

    String getAldeVik();

    String getCurrentPageId();

    SeedlingCardEngineType getCardEngineType();

    Bitmap getViewScreenshot();

    void updateData(byte[] data);

    void parseDataByEngine(String data, ParseDataByEngineCallback parseDataByEngineCallback);

    void interceptStartActivity(StartActivityCallback callback);

    void onShow();

    void onHide();

    void onTrimMemory(int level);

    void destroy();

    View getViewBySize(int size);

    List<View> getViewListBySize(int size);

    Object getViewProperty(View view, String key);

    boolean performCardClickAction(Map<String, Object> params);

    void setAODStatus(boolean isShow);

    void setAllowCardRefreshable(boolean allow);

    void setDynamicConfiguration(View view, Bundle dynamicConfiguration);

    void setScreenLocked(boolean isScreenLocked);

    void setSecondaryScreenCapsuleDarkMode(boolean darkMode, boolean systemDarkMode, int systemColor);

    void setViewStatusListener(View view, IViewStatusListener listener);

    void setWidgetColor(int color, boolean isDarkMode);

    void notifyCanStartAnimation(View view, boolean isSystemReady);

    void notifyLiteReload();

    void setMaxWidth(int maxWidth);

    void setMaxHeight(int maxHeight);

    void setMaxWidth(View view, int maxWidth);

    void setMaxHeight(View view, int maxHeight);
}
