/*
 * Wraps one updateRecommendList call as a suspending CoroutineScope function, installing newList
 * and notifying one entrance, or all entrances when entranceType is null.
 */
package com.garsatia.server.content.decision

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import kotlinx.coroutines.CoroutineScope

internal class DecisionCenterQueryClosure1x2(
    private val newList: List<ServiceInfo>,
    private val uTraceContext: UTraceContext?,
    private val entranceType: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DecisionCenter.updateRecommendList(newList, uTraceContext, entranceType)
    }
}
