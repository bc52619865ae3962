/*
 * Holds three coroutine dispatchers, for cache, server and model work, each built by its own
 * factory on the first getValue call. Only the cache one has a static getter; the others are read
 * through their public Lazy fields.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils;

import kotlin.jvm.JvmStatic;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public final class CardDispatchers {

    @NotNull
    public static final kotlin.Lazy cacheDispatcher = kotlin.LazyKt.lazy(new CacheDispatcherFactory(0));
    @NotNull
    public static final kotlin.Lazy serverDispatcher = kotlin.LazyKt.lazy(new ServerDispatcherFactory(0));
    @NotNull
    public static final kotlin.Lazy modelDispatcher = kotlin.LazyKt.lazy(new ModelDispatcherFactory(0));

    @JvmStatic
    @NotNull
    public static final ExecutorCoroutineDispatcher getCacheDispatcher() {
        // The cast throws ClassCastException if the factory's value is not an
        // ExecutorCoroutineDispatcher.
        return (ExecutorCoroutineDispatcher) cacheDispatcher.getValue();
    }
}
