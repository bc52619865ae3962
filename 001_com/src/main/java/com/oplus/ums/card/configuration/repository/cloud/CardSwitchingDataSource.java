package com.oplus.ums.card.configuration.repository.cloud;

import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping;
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspend-style data source for card switching, where each Object-returning method takes the
 * Continuation that receives its result.
 */
public interface CardSwitchingDataSource {
    @Nullable
    Object fetchCardSwitching(@NotNull Continuation<? super CardSwitchingResponse> continuation);

    @Nullable
    Object queryCardSwitches(@NotNull List<String> list, @NotNull Continuation<? super Map<String, Boolean>> continuation);

    @Nullable
    Object saveSwitchingMappings(@NotNull List<CardSwitchingMapping> list, @NotNull Continuation<? super Unit> continuation);

    @NotNull
    kotlinx.coroutines.flow.i_2 observeSwitchingResults();

    void setLastSyncTime(long j);
}
