/*
 * Receives broadcast Intents through onIntent and periodic ticks through onTick.
 */
package com.garsatia.teltavel.datamanager.listener;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public interface BroadcastCallback {
    void onIntent(@NotNull Intent intent);

    void onTick();
}
