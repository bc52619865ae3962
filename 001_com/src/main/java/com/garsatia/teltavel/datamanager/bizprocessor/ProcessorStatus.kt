package com.garsatia.teltavel.datamanager.bizprocessor

/**
 * Snapshot of one business type's processor: registration, enablement, last run time, run and
 * error counts, average duration.
 */
data class ProcessorStatus(
    val bizType: String,
    val isRegistered: Boolean,
    val isEnabled: Boolean,
    val lastProcessTime: Long,
    val processCount: Int,
    val errorCount: Int,
    val averageProcessTime: Long
)
