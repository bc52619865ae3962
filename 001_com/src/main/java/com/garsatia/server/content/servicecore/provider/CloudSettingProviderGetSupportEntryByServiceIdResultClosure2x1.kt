/*
 * Suspend function object that looks up the single service id it was built with through
 * SeedlingDiscoverUtils and returns that result; the scope is ignored.
 */
package com.garsatia.server.content.servicecore.provider

import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import kotlinx.coroutines.CoroutineScope

internal class CloudSettingProviderGetSupportEntryByServiceIdResultClosure2x1(
    private val serviceId: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return SeedlingDiscoverUtils.findSeedlingByServiceIds(listOf(serviceId))
    }
}
