/*
 * Helpers that turn card-group state into statistics values and send them out. They build scene
 * parameter maps, give integer codes for display states and booleans, and forward statistics beans
 * through a decision proxy's nullable serviceDecision. reportChildErrorState turns every argument
 * into a string, logs the resulting map and reports it under the event name
 * "group_card_child_state".
 */
package garsatia.appplugin.groupcard

import android.util.ArrayMap
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Companion.logD
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.decision.StatisticsBean
import statistics.StatisticsReporter

fun buildSceneParams(sceneId: Long, serviceLevel: String) =
        ArrayMap<String, Any?>().apply {
            put("sceneId", sceneId)
            put("serviceLevel", serviceLevel)
        }

/**
 * Maps the five listed states to codes 0 to 4, so SHOW_NO_SERVICE_VIEW gives 3; any other state
 * falls to -1.
 */
fun GroupCardDisplayState.toDisplayStateCode() = when (this) {
    GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW -> 0
    GroupCardDisplayState.SHOW_PRIVACY_VIEW -> 1
    GroupCardDisplayState.SHOW_ADVICE_OFF_VIEW -> 2
    GroupCardDisplayState.SHOW_NO_SERVICE_VIEW -> 3
    GroupCardDisplayState.SHOW_NO_PERMISSION_VIEW -> 4
    else -> -1
}

fun Boolean.toInt() = if (this) 1 else 0

/**
 * Returns 1 only for SHOW_NOT_EMPTY_VIEW and 0 for every other state.
 */
fun GroupCardDisplayState.isNotEmptyView(): Int =
        if (this == GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW) 1 else 0

fun IServiceDecisionProxy.reportStatistics(statisticsBean: StatisticsBean) {
    // When serviceDecision is null, the bean is dropped without any error or log.
    serviceDecision?.reportStatistics(statisticsBean)
}

fun IServiceDecisionProxy.reportStatisticsList(statisticsBeanList: List<StatisticsBean>) {
    // toMutableList makes a new list, so the caller's list is not passed along as it is.
    serviceDecision?.reportStatisticsList(statisticsBeanList.toMutableList())
}

fun reportChildErrorState(
        hostId: Int,
        entranceType: Int,
        serviceId: String?,
        intentId: Long?,
        policy: String?,
        state: Int,
        isMultiScene: Boolean = true
) {
    // Every value is stored as a string, e.g. hostId 3 becomes "3" and true becomes "true"; a null
    // serviceId or intentId becomes "-1" and a null policy becomes an empty string.
    val params = mapOf(
            "is_multi_scene" to "$isMultiScene",
            "host_id" to "$hostId",
            "entrance_type" to "$entranceType",
            "service_id" to "${serviceId ?: "-1"}",
            "intent_id" to "${intentId ?: -1L}",
            "policy" to "${policy ?: ""}",
            "state" to "$state"
    )
    GCPLog.d(
            "ReportStatisticsHelper",
            "reportChildErrorStateStatistics, $params"
    )
    // Falls back to the SDK's application context when no plugin context is available
    StatisticsReporter.report(
            CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.getAppContext(),
            "group_card_child_state",
            params
    )
}
