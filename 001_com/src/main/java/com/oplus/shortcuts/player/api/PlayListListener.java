/*
 * Listener that is told when the play list changes; the new list may be null.
 */
package com.oplus.shortcuts.player.api;

import com.oplus.shortcuts.player.data.PlayList;

import org.jetbrains.annotations.Nullable;

public interface PlayListListener {
    void onPlayListChanged(@Nullable PlayList playList);
}
