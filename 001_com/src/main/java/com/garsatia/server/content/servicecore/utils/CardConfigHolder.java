/*
 * Holds a policy value that is built lazily from ServiceValueSupplier on first access, and one
 * shared CardConfigObserver created without a Handler.
 */
package com.garsatia.server.content.servicecore.utils;

import com.oplus.garsatia.ums.cardservice.valueobject.policy.ServiceValueSupplier;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class CardConfigHolder {

    @NotNull
    public static final Lazy policyLazy = kotlin.LazyKt.lazy(new ServiceValueSupplier(7));

    @NotNull
    public static final CardConfigObserver observer = new CardConfigObserver(null);

}
