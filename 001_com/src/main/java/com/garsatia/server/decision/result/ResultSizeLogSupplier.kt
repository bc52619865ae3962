/*
 * Lazily builds a size log line. Kind 0 delegates to DecisionProvider.finalResultSizeMessage; any
 * other kind prints result.size as the size before filterNonePersistentEntranceResults.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlin.jvm.functions.Function0

internal class ResultSizeLogSupplier(private val result: List<ResultEntity>, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> DecisionProvider.finalResultSizeMessage(result)
            else -> """[filterNonePersistentEntranceResults] before size:${result.size}"""
        }
    }
}
