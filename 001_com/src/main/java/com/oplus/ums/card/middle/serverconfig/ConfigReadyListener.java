/*
 * Single-method callback, onReady, which takes no arguments and returns nothing.
 */
package com.oplus.ums.card.middle.serverconfig;

public interface ConfigReadyListener {
    void onReady();
}
