package com.oplus.ums.card.common.thread;

import androidx.window.layout.f_2;

import org.jetbrains.annotations.NotNull;

import runtime.Lazy;

import scheduler.ExecutorSchedulerHolder;

/**
 * Both executors are created on first use, not when the holder is built.
 */
public final class CardThreadHolder {
    @NotNull
    public final Lazy ioExecutor$delegate = kotlin.a_2.c(new LazyCardInit(0));
    @NotNull
    public final Lazy dispatcher$delegate = kotlin.a_2.c(new f_2(this, 2));

    @NotNull
    public final ExecutorSchedulerHolder getDispatcher() {
        return (ExecutorSchedulerHolder) this.dispatcher$delegate.getValue();
    }
}
