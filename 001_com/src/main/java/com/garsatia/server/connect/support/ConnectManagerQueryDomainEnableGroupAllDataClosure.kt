/*
 * Fans out domain-enable queries: invoked with a caller's scope, it starts one async job per
 * request group, each logging its group and calling queryDomainEnableV3, then returns the
 * unawaited jobs in group order.
 */
package com.garsatia.server.connect.support

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.QueryResponseV3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Starts one concurrent query per request group and returns the pending results.
 */
internal class ConnectManagerQueryDomainEnableGroupAllDataClosure(
    private val groupParams: List<List<QueryRequest>>,
    private val connectManager: ConnectManager,
) : suspend (CoroutineScope) -> List<Deferred<ResultEntity<List<QueryResponseV3>>>> {

    /**
     * Nothing here is awaited, and the jobs belong to the given scope, so cancelling that scope
     * cancels them; callers await each result.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Deferred<ResultEntity<List<QueryResponseV3>>>> {
        // Presized to the group count; empty groupParams yields an empty list.
        val result = ArrayList<Deferred<ResultEntity<List<QueryResponseV3>>>>(groupParams.size)
        groupParams.forEach { list ->
            result.add(
                scope.async {
                    LogUtils2.log("ConnectManager", "queryDomainEnableGroup  groupParams\uff1a$list")
                    connectManager.queryDomainEnableV3(list)
                }
            )
        }
        return result
    }
}
