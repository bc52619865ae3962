package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

import android.app.Application
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.IntentServiceList
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionDimension
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint

/**
 * The local individuation decision point of the synthetic decision: ranks at most [decide]'s
 * numRanked services of each candidate intent by the user's habits.
 */
class LocalIndividuationManager private constructor() {

    val localDecisionPoint = LocalDecisionPoint()

    /** Gives the point's config: DP_LOCAL_INDIVIDUATION scores in its one dimension, DD_INDIVIDUATION. */
    fun init(application: Application) {
        val decisionPoint = DecisionPoint(
            "DP_LOCAL_INDIVIDUATION", "SPI_TYPE_DEFAULT", listOf(DecisionDimension("DD_INDIVIDUATION", 1f))
        )
        localDecisionPoint.config = JsonUtils2.toJson(decisionPoint) ?: ""
        localDecisionPoint.latch.countDown()
    }

    fun decide(numRanked: Int, candidates: List<IntentServiceList>): DecisionResult? =
        localDecisionPoint.invokeDecision(numRanked, candidates)

    companion object {
        @Volatile
        private var instance: LocalIndividuationManager? = null

        @JvmStatic
        fun getInstance(): LocalIndividuationManager =
            instance ?: synchronized(this) { instance ?: LocalIndividuationManager().also { instance = it } }
    }
}
