/*
 * Keeps an observer callback that is built lazily from ObserverCallback on first access, plus an
 * atomic initialized flag that starts false.
 */
package com.garsatia.server.content.servicecore.utils;

import com.oplus.ums.card.common.observer.ObserverCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class CardObserverHolder {

    @NotNull
    public static final Lazy observerLazy = kotlin.LazyKt.lazy(new ObserverCallback(4));

    @NotNull
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

}
