/*
 * Logging contract in which four methods each take a non-null tag and message, and getLogLevel
 * reports the logger's current level as an int.
 */
package com.oplus.shortcuts.common.log;

import org.jetbrains.annotations.NotNull;

public interface Logger2 {
    void d(@NotNull String tag, @NotNull String message);

    void e(@NotNull String tag, @NotNull String message);

    int getLogLevel();

    void i(@NotNull String tag, @NotNull String message);

    void w(@NotNull String tag, @NotNull String message);
}
