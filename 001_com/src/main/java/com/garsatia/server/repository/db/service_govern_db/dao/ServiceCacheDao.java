package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.SeedlingCacheInfoById;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend DAO for service_cache_by_id. Most methods take a Continuation and return Object, which
 * is how Kotlin compiles suspend functions.
 */
public interface ServiceCacheDao {
    @Nullable
    Object getAllServiceCaches(@NotNull Continuation<? super List<SeedlingCacheInfoById>> continuation);

    /**
     * The two long arguments are passed through unchanged; what they mean is decided by the
     * implementation.
     */
    @Nullable
    Object updateServiceCaches(@NotNull ArrayList arrayList, long j, long j2, @NotNull Continuation continuation);

    @Nullable
    Object insertServiceCaches(@NotNull ArrayList arrayList, @NotNull Continuation continuation);

    @Nullable
    Object deleteServiceCaches(@NotNull ArrayList arrayList, @NotNull Continuation continuation);

    @Nullable
    Object deleteServiceCachesByIds(@NotNull List<String> list, @NotNull Continuation<? super Unit> continuation);

    /**
     * This method does not suspend and returns a non-null list.
     */
    @NotNull
    List<SeedlingCacheInfoById> getServiceCachesByIds(@NotNull List<String> list);
}
