/*
 * Holds a scheduler that kotlin's synchronized lazy builds once, on first access, from
 * SchedulerTaskSupplier kind 1.
 */
package com.oplus.garsatia.ums.cardservice;

import androidx.window.embedding.SchedulerTaskSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * 延迟初始化的代理
 */
public final class CardServiceSchedulerHolder {
    @NotNull
    public final kotlin.Lazy scheduler = kotlin.LazyKt.lazy(new SchedulerTaskSupplier(1));
}
