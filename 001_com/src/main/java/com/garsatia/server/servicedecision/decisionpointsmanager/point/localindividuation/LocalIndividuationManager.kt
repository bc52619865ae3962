package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.IntentServiceList

/**
 * The local individuation decision point of the synthetic decision: ranks at most [decide]'s
 * numRanked services of each candidate intent by the user's habits.
 */
class LocalIndividuationManager private constructor() {

    private val decisionPoint = LocalDecisionPoint()

    fun decide(numRanked: Int, candidates: List<IntentServiceList>): DecisionResult? =
        decisionPoint.invokeDecision(numRanked, candidates)

    companion object {
        @Volatile
        private var instance: LocalIndividuationManager? = null

        @JvmStatic
        fun getInstance(): LocalIndividuationManager =
            instance ?: synchronized(this) { instance ?: LocalIndividuationManager().also { instance = it } }
    }
}
