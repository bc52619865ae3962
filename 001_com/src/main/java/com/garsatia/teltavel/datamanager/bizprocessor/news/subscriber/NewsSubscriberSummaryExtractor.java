/*
 * Builds the summary for news subscriber data. extractSummary delegates to extractTopSummary,
 * which logs, reads the payload and wraps its top summary text in a SummaryResult as a successful
 * local-template BriefSummary. A missing payload is logged and yields null, and any throwable
 * while building the summary is caught and also yields null. The sub-business path returns an
 * empty map, and the service decision result is never read.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber;

import android.util.Log;
import kotlin.collections.MapsKt;
import com.garsatia.teltavel.foundation.model.SummaryStatus;

import com.oplus.pantanal.log.common.LogSink;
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

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsSubscriberData;

public final class NewsSubscriberSummaryExtractor implements SummaryExtractor<NewsSubscriberData> {
    @Override
    @Nullable
    public final Object extractSummary(@NotNull BizSourceData<NewsSubscriberData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super SummaryResult> continuation) {
        // The service decision argument is dropped here; only the source data and the candidate
        // reach extractTopSummary.
        return extractTopSummary(bizSourceData, briefCandidateBiz, continuation);
    }

    @Override
    @Nullable
    public final Object extractSummaryWithSubBiz(@NotNull BizSourceData<NewsSubscriberData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super Map<BriefSubBizType, SummaryResult>> continuation) {
        // Returning an empty map rather than null tells callers there are no per-sub-business
        // summaries.
        return MapsKt.emptyMap();
    }

    @Nullable
    public final Object extractTopSummary(@NotNull BizSourceData<NewsSubscriberData> newsData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation<? super SummaryResult> continuation) {
        AppLogger appLogger = AppLogger.instance;
        if (AppLogger.printer.shouldPrint(Log.INFO, "NewsSubscriberTopSummaryExtractor", "")) {
            appLogger.logInfo("NewsSubscriberTopSummaryExtractor", "extractSummary: start", false, "", false, 1, false, null);
        }
        try {
            NewsSubscriberData newsSubscriberData = newsData.getData();
            if (newsSubscriberData == null) {
                // A null payload is logged and returns null before any summary is built, so
                // getTopSummaryData is never called on null.
                LogSink.LogSinkUtils.logWithThrowable(appLogger, "NewsSubscriberTopSummaryExtractor", "extractSummary: data is null", false, null, 252);
                return null;
            }
            // The text comes from getTopSummaryData, not from getSummaryData as in
            // NewsSummaryExtractor, and the two trailing nulls leave the result's other fields
            // unset.
            return new SummaryResult(new BriefSummary(newsSubscriberData.getTopSummaryData(), SummaryType.LOCAL_TEMPLATE, SummaryStatus.SUCCESS), null, null);
        } catch (Throwable th) {
            // the failure is wrapped and dropped; no summary is produced
            kotlin.ResultKt.createFailure(th);
            return null;
        }
    }
}
