/*
 * Single-method listener that receives a non-null string message from its caller.
 */
package com.oplus.shortcuts.news.manager;

import org.jetbrains.annotations.NotNull;

public interface NewsManagerListener {
    void onMessage(@NotNull String message);
}
