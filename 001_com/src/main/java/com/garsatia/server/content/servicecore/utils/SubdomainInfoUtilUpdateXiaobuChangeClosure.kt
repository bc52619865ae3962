/*
 * Packages the subdomain update call UpdateSubDomainUtil.updateWhenXiaobuChange as a suspend
 * function value taking a CoroutineScope, so it fits callers that expect such blocks.
 */
package com.garsatia.server.content.servicecore.utils

import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil
import kotlinx.coroutines.CoroutineScope

/**
 * 小布变化时, 更新信息
 */
internal class SubdomainInfoUtilUpdateXiaobuChangeClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        UpdateSubDomainUtil.updateWhenXiaobuChange()
    }
}
