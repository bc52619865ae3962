package com.garsatia.server.content.discover.discover

import app.seedling.SeedlingCacheInfo
import com.garsatia.server.content.discover.net.QueryCloudResultById
import shelf.ShelfCache

/** The discovery of services by their ids, for the providers and the upk lookup. */
object SeedlingDiscoverUtils {

    /**
     * The services of [serviceIds]: from the local repository and the cloud, or, [fromCache], only from the
     * services that the cloud gave before. The ids whose cloud request failed are added to [errorIds].
     */
    suspend fun findSeedlingByServiceIds(
        serviceIds: List<String>,
        fromCache: Boolean = false,
        errorIds: MutableList<String> = ArrayList()
    ): List<SeedlingCacheInfo> {
        if (!fromCache) {
            return SeedlingDiscoverById.findSeedlingByServiceIds(serviceIds, errorIds)
        }
        return QueryCloudResultById.getCloudCacheResult(ArrayList(serviceIds.map { QueryInfo("", null, it) }))
    }

    /** Each service's entries with one entry a version, the service left out when none is left. */
    fun deduplicateSeedlings(result: Map<String, List<SeedlingCacheInfo>>): Map<String, List<SeedlingCacheInfo>> =
        result.mapValues { ShelfCache.dedupe(it.value) }.filterValues { it.isNotEmpty() }
}
