/*
 * Saves queryInfo through SharedPrefsUtils with the application context, the literal
 * "query_scene_decision_result_sp_name", and a string that StringFormatter builds from the
 * "last_query_decision_result_" prefix and caller. Different callers can therefore end up with
 * different stored entries.
 */
package com.garsatia.server.decision.result

import context.AppContextHolder
import com.garsatia.server.common.utils.SharedPrefsUtils
import kotlinx.coroutines.CoroutineScope
import text.StringFormatter

/**
 * Persists the most recent scene-decision query string under a per-caller shared-prefs key.
 */
internal class SceneDecisionProviderRecordSceneQueryInfoClosure(
    private val caller: String,
    private val queryInfo: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SharedPrefsUtils.putValue(
            AppContextHolder.getApplication(), queryInfo,
            StringFormatter.format("last_query_decision_result_", caller), "query_scene_decision_result_sp_name"
        )
    }
}
