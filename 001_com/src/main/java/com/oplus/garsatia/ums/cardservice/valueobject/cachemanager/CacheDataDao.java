/*
 * Defines access to cached card UI entities: batch insert and delete, an observable stream, and a
 * lookup keyed by cardIndex, cardType and hostId.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import io.reactivex.internal.operators.flowable.FlowableFlatMapMaybe;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CacheDataDao {
    @NotNull
    FlowableFlatMapMaybe observeEntities();

    void deleteEntities(@NotNull List<CacheDataEntity> entities);

    void insertEntities(@NotNull List<CacheDataEntity> entities);

    /**
     * May return null when no row matches the given triple.
     */
    @Nullable
    CacheDataEntity queryEntity(int cardIndex, int cardType, int hostId);
}
