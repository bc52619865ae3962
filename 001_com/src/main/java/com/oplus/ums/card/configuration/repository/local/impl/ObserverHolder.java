/*
 * Holds two static Lazy values, built on first access by ObserverSupplier(1) and
 * LauncherTaskSupplier(2) and then reused.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import org.jetbrains.annotations.NotNull;

public final class ObserverHolder {

    @NotNull
    public static final kotlin.Lazy observerLazy = kotlin.LazyKt.lazy(new com.oplus.ums.card.common.observer.ObserverSupplier(1));

    @NotNull
    public static final kotlin.Lazy supplierLazy = kotlin.LazyKt.lazy(new androidx.window.embedding.LauncherTaskSupplier(2));
}
