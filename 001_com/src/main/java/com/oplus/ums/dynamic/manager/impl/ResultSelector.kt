/*
 * Extracts a key chosen by id: 0 gives a ResultEntity's timestamp, and any other id gives a
 * SceneResultEntity's host package; an item of another type, null included, makes the cast throw.
 */
package com.oplus.ums.dynamic.manager.impl

import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity

internal class ResultSelector(val id: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? =
        when (id) {
            0 -> (item as ResultEntity).timestamp
            else -> SceneDecisionProvider.getHostPackageOf(item as SceneResultEntity)
        }
}
