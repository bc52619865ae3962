/*
 * Contract for reading config values by group id and key, checking availability and registering a
 * ConfigChangeListener.
 */
package com.oplus.ums.card.middle.serverconfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServerConfigProvider {
    /**
     * Here the default value comes first, ahead of the group id and key.
     */
    int getInt(int defValue, @NotNull String groupId, @NotNull String key);

    @NotNull
    String getStringValue();

    boolean isAvailable();

    void registerListener(@NotNull ConfigChangeListener configChangeListener);

    @Nullable
    String getString(@NotNull String groupId, @NotNull String key);
}
