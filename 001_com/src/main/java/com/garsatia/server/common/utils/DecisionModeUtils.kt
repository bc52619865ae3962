package com.garsatia.server.common.utils

import android.content.Context

/**
 * Which decision manager handles an intent list from Metis: the service decision manager decides
 * the services itself, unless Metis has already decided them, in which case the local manager
 * only checks and stores them.
 */
object DecisionModeUtils {

    @JvmStatic
    fun useServiceDecision(context: Context): Boolean = !MetisSceneChecker.isServiceDecisionDone(context)
}
