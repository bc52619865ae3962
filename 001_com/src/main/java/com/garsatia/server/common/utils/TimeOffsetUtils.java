/*
 * Supplies time values shifted by offsets in seconds, each coming from a lazy supplier and so
 * computed once, on first use.
 */
package com.garsatia.server.common.utils;

import androidx.window.embedding.PluginEnvTaskSupplier;

import kotlin.jvm.JvmStatic;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class TimeOffsetUtils {
    @NotNull
    public static final Lazy offsetSecondsLazy = kotlin.LazyKt.lazy(new com.oplus.ums.card.common.variable.LazyValueSupplier(5));
    @NotNull
    public static final Lazy cloudOffsetSecondsLazy = kotlin.LazyKt.lazy(new PluginEnvTaskSupplier(5));
    /**
     * Set during class initialization, so the first touch of this class also forces
     * offsetSecondsLazy; an offset of 3 seconds gives 3000.
     */
    public static final long offsetMillis = ((Number) offsetSecondsLazy.getValue()).intValue() * 1000L;

    @JvmStatic
    public static final long getAdjustedTimeMillis() {
        // The offset int is multiplied by the long 1000L, so the product is long and cannot
        // overflow int; it is rebuilt from the lazy value on each call.
        return System.currentTimeMillis() + ((Number) offsetSecondsLazy.getValue()).intValue() * 1000L;
    }

    @JvmStatic
    public static final long getCloudOffsetSeconds() {
        return ((Number) cloudOffsetSecondsLazy.getValue()).longValue();
    }
}
