/*
 * Suspending function object that ignores its coroutine scope and only calls
 * UpdateSubDomainUtil.updateWhenXiaobuChange.
 */
package com.garsatia.server.decision.manager

import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil
import kotlinx.coroutines.CoroutineScope

internal class ServiceDecisionManagerUpdateXiaobuChangeClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        UpdateSubDomainUtil.updateWhenXiaobuChange()
    }
}
