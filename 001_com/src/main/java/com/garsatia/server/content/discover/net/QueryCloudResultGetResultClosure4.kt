package com.garsatia.server.content.discover.net

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.QueryInfo
import kotlinx.coroutines.CoroutineScope

internal class QueryCloudResultGetResultClosure4 : suspend (CoroutineScope, List<QueryInfo>) -> Unit {
    /**
     * Hands the delayed requests to requestCloudResult at the time the task runs; an empty list
     * is passed through as is.
     */
    override suspend fun invoke(scope: CoroutineScope, list: List<QueryInfo>) {
        LogUtils2.info(TAG, "postDelayTask execute task")
        QueryCloudResult.requestCloudResult(System.currentTimeMillis(), list)
    }
}

private const val TAG = "QueryCloudResult"
