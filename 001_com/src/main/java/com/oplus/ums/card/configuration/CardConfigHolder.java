/*
 * Holds one process-wide lazy for default card configs, built on first read by a
 * CacheDispatcherFactory constructed with argument 2.
 */
package com.oplus.ums.card.configuration;

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CacheDispatcherFactory;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;

public final class CardConfigHolder {
    @NotNull
    public static final Lazy defaultCardConfigs = kotlin.LazyKt.lazy(new CacheDispatcherFactory(2));
}
