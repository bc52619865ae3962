/*
 * Greeting aggregator for the ending business type that never produces a greeting, because
 * getCardSummary ignores both the card type and the source data.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending;

import com.garsatia.teltavel.datamanager.greeting.CardType;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BizSourceData;

import com.garsatia.teltavel.datamanager.api.BizAggregator;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EndingGreetingProvider implements BizAggregator<EndingServicesData> {
    @Override
    @Nullable
    public final Object getCardSummary(@NotNull CardType pCardType, @Nullable BizSourceData<EndingServicesData> pData,
            @NotNull Continuation<? super GreetingEntity> continuation) {
        // The caller always receives null as the greeting, whatever card type is asked for and
        // even when source data is present.
        return null;
    }
}
