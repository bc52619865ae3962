/*
 * Single callback, onStartForGround, which takes no arguments and returns nothing.
 */
package com.oplus.shortcuts.player.api;

public interface PlayerEventListener {
    void onStartForGround();
}
