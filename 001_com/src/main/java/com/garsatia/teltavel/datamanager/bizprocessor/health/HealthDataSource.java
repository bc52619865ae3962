/*
 * Contract for a health data provider. It exposes an availability flag alongside a non-null list
 * of sub-business types and nullable results for sleep aggregation, step records and sport
 * comparison, so callers must handle each result being absent.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health;

import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData;
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.AggregateSleepData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.health.manager.StepRecord;

public interface HealthDataSource {
    @NotNull
    List getBriefSubBizTypes();

    @Nullable
    AggregateSleepData getSubBizResult();

    @Nullable
    StepRecord getHealthStatus();

    @Nullable
    SportRecordComparisonData getSportComparison();

    boolean isAvailable();
}
