/*
 * Contract for reading app, cache and data sizes, each keyed by a UUID.
 */
package com.oplus.ums.common.storagesize;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface StorageSizeProvider {
    long getAppSize(@NotNull String packageName, @NotNull UUID uuid);

    long getCacheSize(@NotNull UUID uuid);

    long getDataSize(@NotNull UUID uuid);
}
