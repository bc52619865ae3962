package com.oplus.shortcuts.player.api;

import com.oplus.shortcuts.player.common.PlayState;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a new play state for the item at an index.
 */
public interface PlayStateListener {
    void onPlayStateChanged(int index, @NotNull PlayState playState);

    /** A list starts playing; [playId] is its play id. */
    default void onPlayStart(int playId) {
    }
}
