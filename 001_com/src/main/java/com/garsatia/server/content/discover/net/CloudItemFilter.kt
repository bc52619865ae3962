package com.garsatia.server.content.discover.net

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.QueryInfo
import app.seedling.SeedlingCacheInfo

/**
 * Splits a cloud item's comma separated actions and keeps one copy per action that was queried;
 * every action seen is removed from [left].
 */
class CloudItemFilter(
    val query: List<QueryInfo>,
    val left: MutableList<String>
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val info = value as SeedlingCacheInfo
        val list = ArrayList<SeedlingCacheInfo>()
        val actions = info.action
        if (actions != null) {
            for (action in actions.split(",")) {
                // Trimming lets "a, b" match queried actions "a" and "b".
                val singleAction = action.trim().toString()
                val queryInfo = query.firstOrNull { singleAction == it.action }
                if (queryInfo != null) {
                    // One copy per matched action, each carrying a single action instead of the
                    // joined list.
                    list.add(info.copy(singleAction = singleAction))
                    LogUtils2.d("QueryCloudResult", "queryCloud, cloud response item: $info")
                }
                // Removes every occurrence, matched or not, so what remains in left was never seen
                // in a response.
                left.removeIf { it == singleAction }
            }
        }
        // Empty when action is null or no action was queried.
        return list
    }
}
