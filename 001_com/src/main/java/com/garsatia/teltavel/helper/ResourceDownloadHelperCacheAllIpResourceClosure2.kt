package com.garsatia.teltavel.helper

import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger
import app.pageconfig.IpConfig

// Emits the IP entries whose resources were cached, or an empty list when there is nothing to cache
internal class ResourceDownloadHelperCacheAllIpResourceClosure2(
    private val ipList: List<IpConfig>?
) : suspend (FlowCollector<List<IpConfig>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<IpConfig>>) {
        // A null list is treated like an empty one and still emits exactly one value.
        if (ipList.isNullOrEmpty()) {
            AppLogger.i("ResourceDownloadHelper", "cacheAllIpResource: empty list")
            collector.emit(emptyList())
            return
        }
        AppLogger.d("ResourceDownloadHelper", "cacheAllIpResource: ${ipList.size} items")
        // Emits once, after every download has finished, listing only the entries that were
        // cached.
        collector.emit(fetchAllIpResources(ipList))
    }
}
