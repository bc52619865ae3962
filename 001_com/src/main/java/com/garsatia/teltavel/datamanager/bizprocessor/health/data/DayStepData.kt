/*
 * Holds one day's step totals, split into run and walk counts, with matching offsets and a
 * timestamp.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
@Keep
data class DayStepData(
    val date: String = "",
    val step: Long = 0L,
    val stepRun: Long = 0L,
    val stepWalk: Long = 0L,
    val offsetRun: Int = 0,
    val offsetWalk: Int = 0,
    val offset: Int = 0,
    val timestamp: Long = 0L,
)
