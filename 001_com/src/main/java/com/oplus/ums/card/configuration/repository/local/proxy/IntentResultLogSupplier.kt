/*
 * Defers building one of four log texts from a captured list until invoke; only the casts at that
 * point check the element type each kind expects.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import text.StringFormatter

/** Builds a log message from a captured list; [kind] selects which message. */
class IntentResultLogSupplier(
    val    items: List<*>,
    val    kind : Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val size = items.size
            val types = items.mapTo(ArrayList<Any?>(items.size)) { (it as RawCardConfigPO).cardCfgTypeDesc }
            ("updateCloudCardConfig: cloud size = " + size + ", type = " + types)
        }
        1 -> ("[filter] after results:" + items)
        // The cast to List<SceneResultEntity> is unchecked, so the list is passed whole to
        // DecisionUtils.sceneResultsToString and a wrong element type surfaces only when an
        // element is read.
        2 -> StringFormatter.concat("[isSceneResultChanged] currentList:", DecisionUtils.sceneResultsToString(items as List<SceneResultEntity>))
        else -> ("findUserIntentEventByIntent intentEvents = " + items)
    }
}
