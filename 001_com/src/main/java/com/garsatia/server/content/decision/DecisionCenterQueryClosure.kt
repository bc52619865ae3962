/*
 * Gathers the service ids that have observers in DecisionCenter, queries the matching decision
 * services through DecisionDao, traces the returned ids, then passes the list to DecisionCenter's
 * recommendation update. It is a suspend lambda taking a CoroutineScope. Depending on
 * StaticSdk.isSupportChildThread, the update runs on the current dispatcher or is handed to
 * DecisionCenterQueryClosure1x2 on the main dispatcher.
 */
package com.garsatia.server.content.decision

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.UTraceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.card.Logger2 as Logger
import org.json.JSONArray

internal class DecisionCenterQueryClosure(
    private val uTraceContext: UTraceContext?,
    private val entranceType: Int?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 包含 Int.MIN_VALUE 这个key时，不传serviceId集合
        val decisionServiceIds: Set<Int>? =
            if (DecisionCenter.observersMap.containsKey(Int.MIN_VALUE)) {
                null
            } else {
                // Keys from both observer maps go into one set, so an id registered in both maps
                // is queried once.
                val realSet = mutableSetOf<Int>()
                if (DecisionCenter.observersMap.isNotEmpty()) {
                    realSet.addAll(DecisionCenter.observersMap.keys)
                }
                if (DecisionCenter.multiInstanceObserversMap.isNotEmpty()) {
                    realSet.addAll(DecisionCenter.multiInstanceObserversMap.keys)
                }
                // An empty set also becomes null, so having no observers passes the same argument
                // as the Int.MIN_VALUE case.
                if (realSet.isEmpty()) null else realSet
            }
        val decisionServices = DecisionDao.queryServices(decisionServiceIds, uTraceContext)
        // The trace records the ids of the services returned, not the ids requested, as a JSON
        // array string such as [3,7] under service_id.
        UTraceUtils.decisionServiceIdsTrace(uTraceContext, mapOf("service_id" to JSONArray().apply {
            decisionServices.forEach {
                put(it.serviceId)
            }
        }.toString()))

        if (StaticSdk.isSupportChildThread) {
            Logger.d("DecisionCenter", "isSupportChildThread true")
            DecisionCenter.updateRecommendList(decisionServices, uTraceContext, entranceType)
        } else {
            Logger.d("DecisionCenter", "isSupportChildThread false")
            // withContext suspends this closure until DecisionCenterQueryClosure1x2 has run on the
            // main dispatcher with the same three values.
            withContext(
                Dispatchers.Main,
                DecisionCenterQueryClosure1x2(decisionServices, uTraceContext, entranceType)
            )
        }
    }
}
