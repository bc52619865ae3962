/*
 * Abstract base whose subclasses implement clearLocal and shouldUpdate, the latter giving a
 * yes-or-no answer for one AppLocalCardConfig; it holds no state.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig;

import org.jetbrains.annotations.NotNull;

public abstract class CardConfigLocalSource {
    public abstract void clearLocal();

    public abstract boolean shouldUpdate(@NotNull AppLocalCardConfig appLocalCardConfig);
}
