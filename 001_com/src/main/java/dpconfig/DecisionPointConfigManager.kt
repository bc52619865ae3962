package dpconfig

import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint

/**
 * The decision points' own configs: each point's config string as it gave it, the valid points by
 * name and their dimension names.
 */
class DecisionPointConfigManager {
    val configStringMap: MutableMap<String, String> = LinkedHashMap()
    val dpMap: MutableMap<String, DecisionPoint> = LinkedHashMap()
    val dimensionNameMap: MutableMap<String, Set<String>> = LinkedHashMap()

    companion object {
        @JvmField
        val instance: Lazy<DecisionPointConfigManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DecisionPointConfigManager() }
    }
}
