/*
 * Builds a news summary from subscriber data without logging. extractSummary hands off to
 * extractTopSummary, which uses the payload's summary text when both the payload and the text are
 * present. Otherwise it uses a fixed English text, so every call returns a SummaryResult marked
 * successful and of local-template type. The sub-business path returns an empty map.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber;

import kotlin.collections.MapsKt;
import com.garsatia.teltavel.foundation.model.SummaryStatus;

import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefSubBizType;
import com.garsatia.teltavel.foundation.model.BriefSummary;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;
import com.garsatia.teltavel.foundation.model.SummaryResult;
import com.garsatia.teltavel.foundation.model.SummaryType;

import com.garsatia.teltavel.datamanager.api.SummaryExtractor;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsSubscriberData;

public final class NewsSummaryExtractor implements SummaryExtractor<NewsSubscriberData> {
    @Override
    @Nullable
    public final Object extractSummary(@NotNull BizSourceData<NewsSubscriberData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super SummaryResult> continuation) {
        return extractTopSummary(bizSourceData, briefCandidateBiz, continuation);
    }

    @Override
    @Nullable
    public final Object extractSummaryWithSubBiz(@NotNull BizSourceData<NewsSubscriberData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super Map<BriefSubBizType, SummaryResult>> continuation) {
        // There are no sub-business summaries, so callers get an empty map rather than null.
        return MapsKt.emptyMap();
    }

    @Nullable
    public final Object extractTopSummary(@NotNull BizSourceData<NewsSubscriberData> newsData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation<? super SummaryResult> continuation) {
        NewsSubscriberData newsSubscriberData = newsData.getData();
        // A null payload and a null summary text both fall through to the fixed text below.
        if (newsSubscriberData != null) {
            String summaryData = newsSubscriberData.getSummaryData();
            if (summaryData != null) {
                return new SummaryResult(new BriefSummary(summaryData, SummaryType.LOCAL_TEMPLATE, SummaryStatus.SUCCESS), null, null);
            }
        }
        // Covers both null cases; for example, a payload whose getSummaryData() returns null still
        // gets this fixed summary rather than a null result.
        return new SummaryResult(new BriefSummary("AI news", SummaryType.LOCAL_TEMPLATE, SummaryStatus.SUCCESS), null, null);
    }
}
