package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.CardConfig;
import com.oplus.ums.card.configuration.data.po.CardConfigPo;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Repository of card configs with paging, per-type queries and change subjects.
 */
public interface CardConfigRepository2 {
    void clear();

    @NotNull
    Pair<List<CardConfig>, Integer> getCardConfigPage(int offset, int limit);

    @NotNull
    List<CardConfigPo> getCardConfigPos(int type);

    @NotNull
    io.reactivex.subjects.a_2 getChangeSubject();

    @NotNull
    io.reactivex.subjects.a_2 getConfigChangeSubject();

    void init();

    boolean isReady();

    void refresh();
}
