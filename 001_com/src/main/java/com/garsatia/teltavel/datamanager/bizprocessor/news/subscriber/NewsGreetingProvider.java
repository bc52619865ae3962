/*
 * Greeting aggregator for news subscriber data that produces no greeting, because getCardSummary
 * returns null for every card type whether or not source data is present.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber;

import com.garsatia.teltavel.datamanager.greeting.CardType;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BizSourceData;

import com.garsatia.teltavel.datamanager.api.BizAggregator;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsSubscriberData;

public final class NewsGreetingProvider implements BizAggregator<NewsSubscriberData> {
    @Override
    @Nullable
    public final Object getCardSummary(@NotNull CardType pCardType, @Nullable BizSourceData<NewsSubscriberData> pData,
            @NotNull Continuation<? super GreetingEntity> continuation) {
        // Neither argument is read, so a null pData is handled the same way as real data.
        return null;
    }
}
