/*
 * Implements the delivery greeting aggregator with no content: getCardSummary ignores both its
 * card type and source data and always returns null, so no delivery greeting is built.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.delivery;

import com.garsatia.teltavel.datamanager.api.BizAggregator;

import app.traffic.DeliveryData;

import com.garsatia.teltavel.datamanager.greeting.CardType;
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity;
import com.garsatia.teltavel.foundation.model.BizSourceData;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 快递问候语，不生成内容
 */
public final class DeliveryGreetingProvider implements BizAggregator<DeliveryData> {
    @Nullable
    @Override
    public final Object getCardSummary(@NotNull CardType cardType, @Nullable BizSourceData<DeliveryData> bizSourceData, @NotNull Continuation<? super GreetingEntity> continuation) {
        // The continuation is never resumed; the null return is the immediate and only result.
        return null;
    }
}
