package com.oplus.garsatia.ums.cardservice;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * 延迟初始化的代理
 */
public final class DelegateHolder {
    /**
     * The value is built on first access through the lazy wrapper, not when this holder is
     * constructed: one worker thread makes all tasks on this scheduler run one at a time in submit
     * order.
     */
    @NotNull
    public final kotlin.Lazy delegate = kotlin.LazyKt.lazy(() -> new ExecutorScheduler(Executors.newSingleThreadExecutor(new CardServiceThreadFactory()), false));
}
