/*
 * A CardConfigCleaner that holds no cache and returns no cards, yet still takes part in Koin
 * lookup through KoinComponent.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class EmptyOperationConfigRepository implements com.oplus.ums.card.configuration.repository.local.CardConfigCleaner, KoinComponent {
    /**
     * There is no state to clear, so clearCache does nothing.
     */
    @Override
    public final void clearCache() {
    }

    /**
     * Logs a debug line, built lazily by the lambda, then returns the shared EmptyList singleton,
     * so callers always get zero cards.
     */
    @Override
    @NotNull
    public final EmptyList getEmptyCards() {
        com.oplus.ums.card.common.log.CardLogger.debugLazy("OperationConfigProxy", () -> "not support getOperationInfo in domestic");
        return EmptyList.INSTANCE;
    }

    /**
     * Gets the Koin instance through KoinComponent's default implementation.
     */
    @Override
    @NotNull
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
