package com.oplus.ums.card.common.thread;

import org.jetbrains.annotations.NotNull;

import runtime.Lazy;

import scheduler.ExecutorSchedulerHolder;

/**
 * The background scheduler is created lazily on the first getExecutor call.
 */
public final class CardExecutorHolder {
    @NotNull
    public final Lazy backgroundDispatcher$delegate = kotlin.a_2.c(new LazySchedulerInit(0));

    @NotNull
    public final ExecutorSchedulerHolder getExecutor() {
        return (ExecutorSchedulerHolder) this.backgroundDispatcher$delegate.getValue();
    }
}
