/*
 * Contract for a cache that can be cleared, that answers isSwitchable for one AppLocalCardConfig,
 * and that may expose a nullable PublishSubject of Boolean signals.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardSwitchingStrategyCache {
    void clear();

    @Nullable
    PublishSubject<Boolean> getSubject();

    boolean isSwitchable(@NotNull AppLocalCardConfig appLocalCardConfig);
}
