package com.garsatia.server.content.discover.net

import com.oplus.ums.common.logger.LogUtils2
import app.seedling.SeedlingCacheInfo

internal class QueryCloudResultGetResultClosure4 : suspend (Long, List<SeedlingCacheInfo>) -> Unit {
    /**
     * Forwards the delay and cache list unchanged to requestCloudResult on the shared
     * QueryCloudResult instance; an empty list is passed through as is.
     */
    override suspend fun invoke(delayTime: Long, list: List<SeedlingCacheInfo>) {
        LogUtils2.info(TAG, "postDelayTask execute task")
        QueryCloudResult.requestCloudResult(delayTime, QueryCloudResult.instance, list)
    }
}

private const val TAG = "QueryCloudResult"
