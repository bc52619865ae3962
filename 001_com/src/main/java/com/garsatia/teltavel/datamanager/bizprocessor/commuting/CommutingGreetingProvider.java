/*
 * Implements the commuting greeting aggregator without producing a greeting: getCardSummary
 * ignores the card type and source data and always returns null, so callers get no commuting
 * summary.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting;

import com.garsatia.teltavel.datamanager.api.BizAggregator;

import app.traffic.CommutingData;

import com.garsatia.teltavel.datamanager.greeting.CardType;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BizSourceData;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 出行问候语，不生成内容
 */
public final class CommutingGreetingProvider implements BizAggregator<CommutingData> {
    @Nullable
    @Override
    public final Object getCardSummary(@NotNull CardType cardType, @Nullable BizSourceData<CommutingData> bizSourceData, @NotNull Continuation<? super GreetingEntity> continuation) {
        // Returning null directly, without suspending, completes the call at once with a null
        // greeting.
        return null;
    }
}
