package com.oplus.ums.card.middle.serverconfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of server-side configuration values with change listeners and an availability check.
 */
public interface ServerConfigProvider {
    int getInt(int i, @NotNull String str, @NotNull String str2);

    @NotNull
    String getStringValue();

    boolean isAvailable();

    void registerListener(@NotNull ConfigChangeListener configChangeListener);

    /**
     * May return null, unlike getStringValue.
     */
    @Nullable
    String getString(@NotNull String str, @NotNull String str2);
}
