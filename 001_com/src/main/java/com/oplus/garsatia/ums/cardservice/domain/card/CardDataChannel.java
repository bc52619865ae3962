/*
 * Declares a per-card channel keyed by CardIdentify: one call releases a card, one sends a
 * CardAction2 with a CardActionHandler, and one sends a raw byte array with a CardUpdateHandler.
 */
package com.oplus.garsatia.ums.cardservice.domain.card;

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import card.manager.CardAction2;

import org.jetbrains.annotations.NotNull;

public interface CardDataChannel {
    void releaseCard(@NotNull CardIdentify cardIdentify);

    void sendCard(@NotNull CardAction2 cardAction2, @NotNull CardIdentify cardIdentify, @NotNull CardActionHandler cardActionHandler);

    void sendCardData(@NotNull CardIdentify cardIdentify, @NotNull byte[] data, @NotNull CardUpdateHandler cardUpdateHandler);
}
