package com.garsatia.server.decision.result

/**
 * Lazy log message: kind 0 reports the number of closed system entrances, other kinds
 * the cached data list.
 */
class DecisionLogSupplier(val list: List<*>, val kind: Int) : () -> String {
    /**
     * Builds the log string for the kind.
     */
    override fun invoke() = when (kind) {
        // Kind 0 logs only the list size; every other kind logs the full list contents.
        0 -> {
            "system close entrance:" + list.size
        }

        else -> {
            "updateCacheData datas $list "
        }
    }
}
