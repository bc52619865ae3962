/*
 * Contract for card configuration: the current result, which may be null, and an RxJava
 * BehaviorSubject that replays its latest item to new subscribers.
 */
package com.oplus.garsatia.ums.cardservice.domain;

import com.oplus.ums.card.configuration.CardConfigResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 提供卡片配置
 */
public interface CardConfigSource {

    @Nullable
    CardConfigResult getConfig();

    @NotNull
    io.reactivex.subjects.BehaviorSubject getSubject();
}
