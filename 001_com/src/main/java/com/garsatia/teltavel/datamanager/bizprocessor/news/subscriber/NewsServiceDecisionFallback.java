package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber;

import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefServiceInfo;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;

import contract.ServiceDecision;

import java.util.ArrayList;

import kotlin.collections.EmptyList;
import kotlin.collections.l0_2;
import kotlin.collections.r_2;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsSubscriberData;

/**
 * Fallback decision for subscribed news: it never fails and never reads bizSourceData.
 */
public final class NewsServiceDecisionFallback implements ServiceDecision<NewsSubscriberData> {
    @Override
    @Nullable
    public final Object getServiceDecisionResult(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        ArrayList arrayList = new ArrayList();
        // Fixed id with no test/production switch; only the 2 entry is built, unlike
        // NewsServiceDecision.
        BriefServiceInfo briefServiceInfo = new BriefServiceInfo("536878850", 1, r_2.g(new Integer(2)), briefCandidateBiz.bizScore, briefCandidateBiz.bizType, null, l0_2.d(), null, 0, 416);
        arrayList.add(briefServiceInfo);
        // The first list is always empty, so only the second list carries a service.
        return new ServiceDecisionResult(EmptyList.INSTANCE, arrayList, 1, null, 24);
    }

    @Override
    @Nullable
    public final Object getServiceDecision(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        return getServiceDecisionResult(bizSourceData, briefCandidateBiz, continuation);
    }
}
