/*
 * Acts as a one-argument function whose behaviour is fixed at construction by caseIndex: each call
 * casts its argument to the type that index expects and returns one property of it, except index
 * 0, which returns whether a string is not blank.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity

class CardConfigMapper(
    val caseIndex: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Indexes 0 to 4 have branches and any other index takes the else branch, which expects a
        // SceneResultEntity; a null or wrong-typed argument makes the cast throw.
        return when (caseIndex) {
            0 -> (p1 as String).isNotBlank()
            1 -> (p1 as RawCardConfigPO).type
            2 -> (p1 as OperationWidgetConfigPO).configKey
            3 -> (p1 as BriefCandidateBiz).bizType.code
            4 -> (p1 as ResultEntity).createTime
            else -> (p1 as SceneResultEntity).createTime
        }
    }
}
