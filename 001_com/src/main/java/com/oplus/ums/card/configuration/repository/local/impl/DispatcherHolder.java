/*
 * Holds one static Lazy whose value ThreadSupplier(2) builds on first access; later accesses reuse
 * it.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import org.jetbrains.annotations.NotNull;

public final class DispatcherHolder {

    @NotNull
    public static final kotlin.Lazy dispatcherLazy = kotlin.LazyKt.lazy(new com.oplus.ums.card.common.thread.ThreadSupplier(2));
}
