/*
 * Contract for card configuration access. It covers lookups by id, package, type, bundle or key,
 * cursor queries over service sets and ranges, Rx subjects that publish card and extras results,
 * and an init, refresh, reload and destroy lifecycle with a readiness check.
 */
package com.oplus.ums.card.configuration;

import android.database.MatrixCursor;
import android.os.Bundle;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardConfigManager {
    @Nullable
    CardConfigResult getSelectedCard();

    int getCardCount();

    /**
     * As a BehaviorSubject, it gives each new subscriber the latest emitted result first.
     */
    @NotNull
    BehaviorSubject<CardConfigResult2<List<CardConfigExtra>>> getCardExtrasSubject();

    @NotNull
    List<CardConfig> getCardsByPackage(@NotNull String serviceId);

    @NotNull
    BehaviorSubject<CardConfigResult2<List<CardConfig>>> getCardsSubject();

    /**
     * The result is nullable, so callers must handle a missing cursor.
     */
    @Nullable
    MatrixCursor queryCardsCursor(@NotNull Set<String> services);

    void init();

    /**
     * Pair of result code and message for the dev card data in the argument.
     */
    @NotNull
    Pair<Integer, String> resolveCardKey(@Nullable String arg);

    void refresh();

    @Nullable
    CardConfig getCardConfig(int cardId);

    @Nullable
    CardConfigResult getCardFromBundle(@Nullable Bundle extras);

    void reload();

    void destroy();

    @NotNull
    ArrayList<CardConfig> getCardIds(int type);

    @NotNull
    HashMap<String, String> mapCardsById(@NotNull ArrayList<String> cards);

    boolean isReady();

    void checkFileProviderPermission();

    /**
     * Range form of the cursor query, bounded by first and second.
     */
    @Nullable
    MatrixCursor queryCardsCursorRange(int first, int second);

    @NotNull
    Pair<Integer, String> getCardVersion();

    @Nullable
    List<CardConfig> getAllCards();
}
