/*
 * Contract for a card config repository that serves paged reads, per-type persistence objects, a
 * readiness flag and a refresh, plus two Rx streams: a PublishSubject of Boolean change signals
 * and a BehaviorSubject that replays the latest result-wrapped config list to new subscribers.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.CardConfig;
import com.oplus.ums.card.configuration.CardConfigResult2;
import com.oplus.ums.card.configuration.data.po.CardConfigPo;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface CardConfigRepository2 {
    /**
     * Publishes the current configs again.
     */
    void publish();

    /**
     * The Pair holds the page of configs and an Integer whose meaning the implementation defines.
     */
    @NotNull
    Pair<List<CardConfig>, Integer> getCardConfigPage(int offset, int limit);

    @NotNull
    List<CardConfigPo> getCardConfigPos(int type);

    @NotNull
    PublishSubject<Boolean> getChangeSubject();

    @NotNull
    BehaviorSubject<CardConfigResult2<List<CardConfig>>> getConfigChangeSubject();

    /**
     * Drops the stored configs.
     */
    void flush();

    boolean isReady();

    void refresh();
}
