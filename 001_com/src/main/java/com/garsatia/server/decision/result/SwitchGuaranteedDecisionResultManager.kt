/*
 * Keeps a list of ResultEntity as JSON under one key in the private "decision_results"
 * SharedPreferences file. The constructor is private, so instances come only from
 * Factory.getInstance, which assigns the lateinit sharedPreferences before publishing the manager.
 */
package com.garsatia.server.decision.result

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

class SwitchGuaranteedDecisionResultManager private constructor() {
    internal lateinit var sharedPreferences: SharedPreferences

    fun clearResults() {
        try {
            // apply makes the removal visible in memory at once and writes it to disk in the
            // background; any exception is logged, not rethrown.
            sharedPreferences.edit().remove("switch_guaranteed_decision_results").apply()
            LogUtils2.debug("SwitchGuaranteedDecisionResultManager") { "clearResults:Success" }
        } catch (e: Exception) {
            LogUtils2.error("SwitchGuaranteedDecisionResultManager") {
                "clearResults: Failure: ${e.message}"
            }
        }
    }

    fun getResults():
        List<ResultEntity>? {
        // A missing key passes null to fromJson, which gives null.
        val string = sharedPreferences.getString("switch_guaranteed_decision_results", null)
        // The parameterized type token keeps List<ResultEntity> at runtime, so the elements are
        // read as ResultEntity objects.
        val results = JsonUtils2.fromJson<List<ResultEntity>>(
            string, TypeToken.getParameterized(List::class.java, ResultEntity::class.java).type
        )
        LogUtils2.debug("SwitchGuaranteedDecisionResultManager") {
            "getResults: $results"
        }
        return results
    }

    companion object {
        @Volatile private var instance: SwitchGuaranteedDecisionResultManager? = null
        @JvmField val factory = Factory()
    }

    class Factory {
        fun getInstance(context: Application): SwitchGuaranteedDecisionResultManager {
            // Double-checked locking: the volatile instance is read once without the lock and
            // again under it, so concurrent first calls create a single manager. Only the call
            // that creates the manager uses its context.
            var manager = instance
            if (manager == null) {
                synchronized(this) {
                    manager = instance
                    if (manager == null) {
                        val created = SwitchGuaranteedDecisionResultManager()
                        created.sharedPreferences =
                            context.getSharedPreferences("decision_results", Context.MODE_PRIVATE)
                        instance = created
                        manager = created
                    }
                }
            }
            return manager!!
        }
    }
}
