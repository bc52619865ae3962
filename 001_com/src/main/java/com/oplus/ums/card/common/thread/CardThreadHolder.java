/*
 * Keeps two lazily built values: a single-thread executor from the card init function, and a
 * dispatcher value that getDispatcher casts to a Scheduler.
 */
package com.oplus.ums.card.common.thread;

import androidx.window.layout.ThreadTaskSupplier;

import io.reactivex.Scheduler;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class CardThreadHolder {
    @NotNull
    public final Lazy ioExecutorLazy = LazyKt.lazy(new LazyCardInit(0));
    @NotNull
    public final Lazy dispatcherLazy = LazyKt.lazy(new ThreadTaskSupplier(this, 2));

    @NotNull
    public final Scheduler getDispatcher() {
        return (Scheduler) this.dispatcherLazy.getValue();
    }
}
