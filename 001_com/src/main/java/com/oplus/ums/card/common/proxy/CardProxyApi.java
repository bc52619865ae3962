/*
 * Contract for per-card lookups keyed by a non-null card id. The proxy and the extras may be null,
 * and the other methods return counts, durations, timestamps, an int value and several boolean
 * flags.
 */
package com.oplus.ums.card.common.proxy;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardProxyApi {
    @Nullable
    CardProxy getProxy(@NotNull String cardId);

    int getCount(@NotNull String cardId);

    long getDuration(@NotNull String cardId);

    @Nullable
    Bundle getExtras(@NotNull String cardId);

    int getIntValue(@NotNull String cardId);

    long getTimestamp(@NotNull String cardId);

    boolean hasCard(@NotNull String cardId);

    boolean isActive(@NotNull String cardId);

    boolean isEnabled(@NotNull String cardId);

    boolean isFlagSet(@NotNull String cardId);
}
