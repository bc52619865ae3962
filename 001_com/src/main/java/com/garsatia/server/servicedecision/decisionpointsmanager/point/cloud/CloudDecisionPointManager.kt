package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud

/**
 * The cloud synthetic decision point; the synthetic decision asks for it before it answers that
 * the device's meta manager can't take the decision.
 */
class CloudDecisionPointManager private constructor() {

    companion object {
        @Volatile
        private var instance: CloudDecisionPointManager? = null

        @JvmStatic
        fun getInstance(): CloudDecisionPointManager =
            instance ?: synchronized(this) { instance ?: CloudDecisionPointManager().also { instance = it } }
    }
}
