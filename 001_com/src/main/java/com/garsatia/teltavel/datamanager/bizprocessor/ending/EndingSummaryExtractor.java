/*
 * Summary extraction for the ending business that yields no summaries. The plain path runs
 * extractTopSummary only for its log line and returns null. The sub-business path returns an empty
 * map. Neither path reads the service decision result or the EndingServicesData payload.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending;

import android.util.Log;
import kotlin.collections.MapsKt;

import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefSubBizType;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;
import com.garsatia.teltavel.foundation.model.SummaryResult;

import com.garsatia.teltavel.datamanager.api.SummaryExtractor;

import java.util.Map;

import kotlin.coroutines.Continuation;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EndingSummaryExtractor implements SummaryExtractor<EndingServicesData> {
    @Override
    @Nullable
    public final Object extractSummary(@NotNull BizSourceData<EndingServicesData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super SummaryResult> continuation) {
        // the top summary is only logged; no summary is returned for this biz
        extractTopSummary(bizSourceData, briefCandidateBiz, continuation);
        return null;
    }

    @Override
    @Nullable
    public final Object extractSummaryWithSubBiz(@NotNull BizSourceData<EndingServicesData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @Nullable ServiceDecisionResult serviceDecisionResult, @NotNull Continuation<? super Map<BriefSubBizType, SummaryResult>> continuation) {
        // An empty Kotlin map means that no sub-business has a summary, and callers get a map
        // rather than null.
        return MapsKt.emptyMap();
    }

    /**
     * Logs the start of extraction under its own tag, which differs from the class name, and
     * returns null without reading the source data or the candidate.
     */
    @Nullable
    public final Object extractTopSummary(@NotNull BizSourceData<EndingServicesData> bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation<? super SummaryResult> continuation) {
        AppLogger appLogger = AppLogger.instance;
        // The guard skips the log call entirely unless info level is enabled for this tag.
        if (AppLogger.printer.shouldPrint(Log.INFO, "EndingTopSummaryExtractor", "")) {
            appLogger.logInfo("EndingTopSummaryExtractor", "extractSummary: begin ", false, "", false, 1, false, null);
        }
        return null;
    }
}
