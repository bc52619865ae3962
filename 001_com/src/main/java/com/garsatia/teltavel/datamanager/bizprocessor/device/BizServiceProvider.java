package com.garsatia.teltavel.datamanager.bizprocessor.device;

import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefSubBizType;
import com.garsatia.teltavel.foundation.model.SummaryResult;

import summary.DeviceNormalSummary;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-subtype service handling for device summaries: usage fetching and decision (the suspending
 * functions of DeviceSubBizProcessor), and candidate or result building.
 */
public interface BizServiceProvider extends DeviceSubBizProcessor<DeviceNormalSummary> {

    @NotNull
    BriefSubBizType getSubBizType();

    @Nullable
    SummaryResult buildCandidates(@Nullable DeviceNormalSummary summary);

    @Nullable
    SummaryResult buildResult(@Nullable DeviceNormalSummary summary);
}
