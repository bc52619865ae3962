package decision3

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity

/** Stores and publishes the decision's results for intents and for scenes. */
interface DecisionResultUpdater {
    fun updateIntentDecisionResult(results: List<ResultEntity>, hasSkipSaveDB: Boolean)

    fun updateSceneIntentDecisionResult(results: ArrayList<SceneResultEntity>)
}
