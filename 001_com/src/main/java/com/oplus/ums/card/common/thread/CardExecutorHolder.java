/*
 * Holds a scheduler, built on the first getExecutor call, that runs submitted work in order on one
 * thread named by the card thread factory.
 */
package com.oplus.ums.card.common.thread;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class CardExecutorHolder {
    @NotNull
    public final Lazy backgroundDispatcherLazy = LazyKt.lazy(() -> Schedulers.from(Executors.newSingleThreadExecutor(new CardThreadFactory())));

    @NotNull
    public final Scheduler getExecutor() {
        return (Scheduler) this.backgroundDispatcherLazy.getValue();
    }
}
