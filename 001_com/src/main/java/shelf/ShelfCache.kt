package shelf

import app.seedling.SeedlingCacheInfo
import filterdata.SeedlingChecker

/**
 * The services found by id as they go on the shelf: each entry weighs what its card's check gives (0 for a card
 * that can be shown here), and of the same service in the same version the lightest entry stays.
 */
object ShelfCache {

    fun computeWeight(info: SeedlingCacheInfo): Int = SeedlingChecker.checkSeedling(info)

    /** The cloud's services with their weights, in the order the cloud gave them. */
    fun normalize(result: Map<String, List<SeedlingCacheInfo>>): LinkedHashMap<String, List<SeedlingCacheInfo>> {
        val normalized = LinkedHashMap<String, List<SeedlingCacheInfo>>()
        result.forEach { (serviceId, infos) ->
            infos.forEach { it.weight = computeWeight(it) }
            normalized[serviceId] = infos
        }
        return normalized
    }

    fun dedupe(infos: List<SeedlingCacheInfo>): List<SeedlingCacheInfo> =
        infos.groupBy { it.serviceId to it.versionCode }.values.map { same -> same.minBy { it.weight } }
}
