/*
 * Contract for strategy data exposed both as a Kotlin SharedFlow of Booleans and as an Rx
 * PublishSubject of strategy lists keyed by integer.
 */
package com.oplus.ums.card.configuration.repository;

import android.os.Bundle;

import com.oplus.ums.card.configuration.data.entity.CardSwitchingStrategy;

import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardSwitchingStrategyStore {
    @NotNull
    kotlinx.coroutines.flow.SharedFlow<Boolean> getStrategyFlow();

    @NotNull
    PublishSubject<Map<Integer, List<CardSwitchingStrategy>>> getStrategySubject();

    /**
     * Both query methods are suspend functions seen from Java: the Continuation receives the
     * result, and the Object returned is either that result or the coroutine suspended marker.
     */
    @Nullable
    Object queryStrategyEnabled(@NotNull List<String> list, @NotNull Continuation<? super Map<String, Boolean>> continuation);

    @Nullable
    Object parseStrategyBundle(@NotNull Bundle bundle, @NotNull Continuation<? super Serializable> continuation);
}
