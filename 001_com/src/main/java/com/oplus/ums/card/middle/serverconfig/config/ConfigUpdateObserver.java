/*
 * Single-method observer that is handed a non-null list of strings through onConfigChanged.
 */
package com.oplus.ums.card.middle.serverconfig.config;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ConfigUpdateObserver {
    void onConfigChanged(@NotNull List<String> list);
}
