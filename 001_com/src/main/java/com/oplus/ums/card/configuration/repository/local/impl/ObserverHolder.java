package com.oplus.ums.card.configuration.repository.local.impl;

import org.jetbrains.annotations.NotNull;

public final class ObserverHolder {

    @NotNull
    public static final runtime.Lazy observerLazy = kotlin.a_2.c(new com.oplus.ums.card.common.observer.ObserverSupplier(1));

    @NotNull
    public static final runtime.Lazy supplierLazy = kotlin.a_2.c(new androidx.window.embedding.c1_2(2));
}
