/*
 * Collects a flow of text chunks into a shared builder, logging the running length, so the full
 * summary is available in the builder after collection ends.
 */
package com.garsatia.teltavel.main.data;

import android.util.Log;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import app.log.AppLogger;

import kotlin.Unit;

public final class SummaryChunkCollector<T> implements FlowCollector {
    public final StringBuilder builder;
    public final String label;

    public SummaryChunkCollector(StringBuilder builder, String label) {
        this.builder = builder;
        this.label = label;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        String str = (String) value;
        // The builder persists across emissions, so the logged total is cumulative; three chunks
        // of 4, 6 and 2 characters log 4, 10 and 12.
        this.builder.append(str);
        AppLogger appLogger = AppLogger.INSTANCE;
        if (AppLogger.logPolicy.shouldPrint(Log.VERBOSE, "AIFlowRepositoryV2", "")) {
            appLogger.verbose("AIFlowRepositoryV2", "collectAiSummaryFlow " + this.label + ": Chunk received, total=" + this.builder.length(), false, "", false, 1, false, null);
        }
        return Unit.INSTANCE;
    }
}
