/*
 * Bundles one SleepData, an optional list of them, a summary string, a timestamp and a hash into a
 * single cache entry; each property defaults to null or zero.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class SleepDataCache(
    var sleepData: SleepData? = null,
    var sleepDataList: List<SleepData>? = null,
    var llmBriefSummary: String? = null,
    var cacheTimestamp: Long = 0L,
    var dataHash: String? = null
) {
    override fun toString(): String {
        // Nested SleepData values print through their own toString, so raw sleepData appears only
        // as its length, while llmBriefSummary prints in full and null prints as "null".
        return "SleepDataCache(" +
                "sleepData=$sleepData, " +
                "sleepDataList=$sleepDataList, " +
                "llmBriefSummary=$llmBriefSummary, " +
                "cacheTimestamp=$cacheTimestamp, " +
                "dataHash=$dataHash)"
    }
}
