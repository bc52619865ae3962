/*
 * Fixed service decision for news subscriber data. It ignores the source data and returns a result
 * whose first list is empty and whose second list holds one service entry with a constant id plus
 * the candidate's score and business type. The sub-business variant delegates here, so both paths
 * give the same result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefServiceInfo;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;

import com.garsatia.teltavel.datamanager.api.ServiceDecision;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsSubscriberData;

public final class NewsServiceDecisionFallback implements ServiceDecision<NewsSubscriberData> {
    @Override
    @Nullable
    public final Object getServiceDecisionResult(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        ArrayList normalServices = new ArrayList();
        // Each call builds a new entry; only bizScore and bizType come from the candidate, and
        // every other argument is constant.
        BriefServiceInfo briefServiceInfo = new BriefServiceInfo("536878850", 1, CollectionsKt.listOf(new Integer(2)), briefCandidateBiz.bizScore, briefCandidateBiz.bizType, null, MapsKt.emptyMap(), MapsKt.emptyMap(), 0);
        normalServices.add(briefServiceInfo);
        // The first list is an empty Kotlin list, whereas NewsServiceDecision fills both lists.
        return new ServiceDecisionResult(CollectionsKt.emptyList(), normalServices, 1, MapsKt.emptyMap(), false);
    }

    @Override
    @Nullable
    public final Object getServiceDecisionResultWithSubBiz(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        return getServiceDecisionResult(bizSourceData, briefCandidateBiz, continuation);
    }
}
