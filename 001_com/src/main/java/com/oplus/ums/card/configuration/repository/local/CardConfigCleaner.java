/*
 * Declares clearing a cache and obtaining a card list typed as Kotlin's EmptyList.
 */
package com.oplus.ums.card.configuration.repository.local;

import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;

public interface CardConfigCleaner {
    void clearCache();

    @NotNull
    EmptyList getEmptyCards();
}
