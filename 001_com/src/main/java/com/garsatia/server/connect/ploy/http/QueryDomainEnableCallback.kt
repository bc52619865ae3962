/*
 * Turns the asynchronous switch-status reply into a ResultEntity and resumes the waiting coroutine
 * once per callback. On success each returned item goes through MetaManagerImpl.convert; if any
 * conversion throws, or the request fails, the result carries code -1 and a message, otherwise it
 * carries the converted list as data.
 */
package com.garsatia.server.connect.ploy.http

import com.oplus.onet.mm.model.common.ErrorCode
import com.oplus.onet.mm.model.ums.QueryDomainResult
import com.oplus.onet.mmsdk.interfaces.callback.ResultCallback
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.ResultEntity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/*
 * 异步请求结果回调
 */
class QueryDomainEnableCallback(
    private val startTime: Long,
    private val continuation: CancellableContinuation<ResultEntity<List<QueryResponse>>>
) : ResultCallback<List<QueryDomainResult>> {

    override fun onSuccess(data: List<QueryDomainResult>?) {
        LogUtils2.i("MetaManagerImpl", "queryDomainEnable onSuccess")
        LogUtils2.i("MetaManagerImpl", "queryDomainEnable data:$data")
        // runCatching wraps the whole map, so one item that fails to convert fails the entire
        // list; null data becomes an empty list, not an error.
        val list = kotlin.runCatching {
            data?.map {
                MetaManagerImpl.convert(it)
            } ?: emptyList()
        }
        list.exceptionOrNull()?.run {
            LogUtils2.i("MetaManagerImpl", "queryDomainEnable convert error: $message startTime: $startTime")
            continuation.resume(
                ResultEntity<List<QueryResponse>>(message = "convert error", code = -1)
            )
            // Returning here keeps the continuation from being resumed twice.
            return
        }

        LogUtils2.i("MetaManagerImpl", "queryDomainEnable convert: $list ")
        val result = ResultEntity<List<QueryResponse>>().apply {
            this.data = if (list.isFailure) {
                emptyList()
            } else {
                list.getOrNull()
            }
        }
        LogUtils2.i("MetaManagerImpl", "queryDomainEnable end startTime: $startTime")
        continuation.resume(result)
    }

    override fun onFailed(code: ErrorCode?) {
        LogUtils2.i("MetaManagerImpl", "queryDomainEnable onFailed:$code")
        LogUtils2.i("MetaManagerImpl", "queryDomainEnable end startTime: $startTime")
        // A null error code yields an empty message with code -1.
        continuation.resume(
            ResultEntity<List<QueryResponse>>(message = code?.message ?: "", code = -1)
        )
    }
}
