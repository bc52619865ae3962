/*
 * Supplies source data for the ending business. Each request is logged at info level and answered
 * at once with a BizSourceData whose business type is copied from the candidate and whose payload
 * is a new EndingServicesData.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending;

import android.util.Log;
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType;
import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;

import com.garsatia.teltavel.datamanager.api.BizSourceFetcher;

import kotlin.coroutines.Continuation;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EndingSourceFetcher implements BizSourceFetcher<EndingServicesData> {
    @Override
    @Nullable
    public final Object getBizSourceData(@NotNull BriefCandidateBiz pBizData, @NotNull BizSourceCallerType pCallerType, @NotNull Continuation continuation) {
        AppLogger appLogger = AppLogger.instance;
        // The guard means the message is only built and sent when the printer accepts info level
        // for this tag.
        if (AppLogger.printer.shouldPrint(Log.INFO, "EndingSourceDataFetcher", "")) {
            appLogger.logInfo("EndingSourceDataFetcher", "getBizSourceData: begin process ending source data", false, "", false, 1, false, null);
        }
        // The caller type is not consulted, and every call builds a new object rather than reusing
        // one.
        return new BizSourceData<>(pBizData.bizType, "", new EndingServicesData());
    }
}
