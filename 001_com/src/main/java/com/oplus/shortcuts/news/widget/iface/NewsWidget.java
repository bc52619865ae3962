package com.oplus.shortcuts.news.widget.iface;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * A news widget that a host shows: its view, its extra data and the host's lifecycle events.
 */
public interface NewsWidget {
    @NotNull
    View getContentView();

    @NotNull
    Bundle getExtraData();

    void onScrollStateChanged(int newState);

    void onConfigurationChanged(@NotNull Configuration newConfig);

    void onCreate();

    default void onStart() {
    }

    default void onStop() {
    }

    void onPause();

    void onResume();

    void onDestroy();

    void onHide();

    void onShow();

    default void onScreenOffChanged(int state) {
    }
}
