// Written from its callers: keeps a request from being sent again too soon. Each answer is recorded
// under its key; within the interval after a success the STRATEGY_SUCCESS strategy intercepts (the
// cached answer serves), after a failure STRATEGY_ERROR does.
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse

class FrequencyController private constructor(
    private val name: String,
    private val strategies: Set<String>,
    private val intervalMillis: Long
) {
    private class Record(val time: Long, val success: Boolean)

    private val records = HashMap<String, Record>()

    /** The strategy that intercepts a request under [key] now, or null when it may be sent. */
    @Synchronized
    fun check(key: String): String? {
        val record = records[key] ?: return null
        if (System.currentTimeMillis() - record.time >= intervalMillis) return null
        val strategy = if (record.success) STRATEGY_SUCCESS else STRATEGY_ERROR
        return if (strategy in strategies) strategy else null
    }

    @Synchronized
    fun record(key: String, response: AcApiResponse<*>) {
        records[key] = Record(System.currentTimeMillis(), response.isSuccess)
    }

    class Builder(context: Context, private val name: String) {
        private val strategies = LinkedHashSet<String>()
        private var intervalMillis = 5_000L

        fun addStrategy(strategy: String): Builder = apply { strategies.add(strategy) }

        fun build(): FrequencyController = FrequencyController(name, strategies, intervalMillis)
    }

    companion object {
        const val STRATEGY_SUCCESS = "STRATEGY_SUCCESS"
        const val STRATEGY_ERROR = "STRATEGY_ERROR"
    }
}
