/*
 * Lazily created singleton that holds five mutable storage counters and a lazily built size
 * provider.
 */
package com.oplus.ums.common.storagesize;

import com.oplus.garsatia.ums.cardservice.repository.request.CardRepoValueSupplier;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class StorageSize {

    @NotNull
    public static final Lazy<StorageSize> instance = kotlin.LazyKt.lazy(StorageSize::new);
    public long appSize;
    public long cacheSize;
    public long dataSize;
    public long mediaSize;
    public long otherSize;

    @NotNull
    public final Lazy<StorageSizeProvider> sizeProvider = (Lazy) kotlin.LazyKt.lazy(new CardRepoValueSupplier(1));
}
