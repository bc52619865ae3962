/*
 * Passed where a suspend (CoroutineScope) -> Unit is expected; it ignores the scope and hands the
 * whole update to UpdateSubDomainUtil.updateWhenXiaobuChange.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil
import kotlinx.coroutines.CoroutineScope

/**
 * 小布个人技能更新时处理
 */
internal class DecisionUtilsUpdateXiaobuChangeClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // when xiaobu change, update subDomain
        UpdateSubDomainUtil.updateWhenXiaobuChange()
    }
}
