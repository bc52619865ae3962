/*
 * Suspend lambda that runs the availability check of the shared, lazily created QuerySubdomainImp
 * for the captured id list.
 */
package com.garsatia.server.content.discover.discover.switchs

import kotlinx.coroutines.CoroutineScope

class SwitchProviderHelperCheckSubdomainAvailableClosure1x1(private val checkFromCloudList: List<String>) :
    suspend (CoroutineScope) -> Unit {

    /**
     * 检查子域可用性
     */
    override suspend fun invoke(scope: CoroutineScope) {
        SwitchProviderHelper.querySubdomainImpLazy.value.checkSubdomainAvailable(checkFromCloudList)
    }
}
