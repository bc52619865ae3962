/*
 * Holds two process-wide counters, both starting at zero, which threads can update atomically
 * without further locking.
 */
package com.garsatia.server.common.utils;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

public final class CounterHolder {
    @NotNull
    public static final AtomicLong eventCounter = new AtomicLong(0L);
    @NotNull
    public static final AtomicLong requestCounter = new AtomicLong(0L);
}
