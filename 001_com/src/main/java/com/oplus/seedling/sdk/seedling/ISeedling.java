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
/** The members with a body are those an engine's card may not support; it then does nothing. */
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

    /** The card's click intents, for hosts of older versions; an engine that has none leaves it. */
    default void getIntentList(StartActivityCallback callback) {
    }

    void onShow();

    void onHide();

    void onTrimMemory(int level);

    void destroy();

    View getViewBySize(int size);

    List<View> getViewListBySize(int size);

    Object getViewProperty(View view, String key);

    boolean performCardClickAction(Map<String, Object> params);

    void setAODStatus(boolean isShow);

    default void setAllowCardRefreshable(boolean allow) {
    }

    void setDynamicConfiguration(View view, Bundle dynamicConfiguration);

    void setScreenLocked(boolean isScreenLocked);

    default void setSecondaryScreenCapsuleDarkMode(boolean darkMode, boolean systemDarkMode, int systemColor) {
    }

    void setViewStatusListener(View view, IViewStatusListener listener);

    void setWidgetColor(int color, boolean isDarkMode);

    default void notifyCanStartAnimation(View view, boolean isSystemReady) {
    }

    default void notifyLiteReload() {
    }

    void setMaxWidth(int maxWidth);

    void setMaxHeight(int maxHeight);

    default void setMaxWidth(View view, int maxWidth) {
    }

    default void setMaxHeight(View view, int maxHeight) {
    }
}
