/*
 * Maps one pre-decision value by kind. Kind 0 casts it to SceneResultEntity and returns
 * SceneDecisionProvider.getServiceIdForMerge; any other kind casts it to PreDecisionResult and
 * returns its serviceInfo.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import decision.PreDecisionResult
import kotlin.jvm.functions.Function1

internal class PreDecisionResultMapper(private val kind: Int) : Function1<Any?, Any?> {
    override operator fun invoke(preDecisionResult: Any?): Any? {
        return when (kind) {
            0 -> SceneDecisionProvider.getServiceIdForMerge(preDecisionResult as SceneResultEntity)
            else -> (preDecisionResult as PreDecisionResult<*>).serviceInfo
        }
    }
}
