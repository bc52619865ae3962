package com.oplus.ums.card.configuration;

import android.database.MatrixCursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Central access to card configs; subjects push changes to subscribers.
 */
public interface CardConfigManager {
    @Nullable
    CardConfigResult getSelectedCard();

    int getCardCount();

    @NotNull
    io.reactivex.subjects.a_2<CardConfigResult2<List<CardConfigExtra>>> getExtrasSubject();

    @NotNull
    List<CardConfig> query(@NotNull String pkg);

    @NotNull
    io.reactivex.subjects.a_2<CardConfigResult2<List<CardConfig>>> getCardsSubject();

    /**
     * May return null in place of an empty cursor.
     */
    @Nullable
    MatrixCursor queryCardsCursor(@NotNull Set services);

    void init();

    /**
     * Pair of version number and version text for one package.
     */
    @NotNull
    Pair<Integer, String> getPackageCardVersion(@Nullable String pkg);

    void refresh();

    @Nullable
    CardConfig getCardConfig(int cardId);

    @Nullable
    CardConfigResult getCardFromBundle(@Nullable Bundle extras);

    void reload();

    void reset();

    @NotNull
    ArrayList getCards(int type);

    /**
     * Builds a lookup map from cards keyed by id.
     */
    @NotNull
    HashMap mapCardsById(@NotNull ArrayList cards);

    /**
     * Tells whether init has completed loading.
     */
    boolean isReady();

    void release();

    @Nullable
    MatrixCursor queryCursor(int first, int second);

    @NotNull
    Pair<Integer, String> getCardVersion();

    @Nullable
    List<CardConfig> getAllCards();
}
