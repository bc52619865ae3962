/*
 * Sends one switch-status query built from the given request list and suspends until the callback
 * answers. Each request's subdomain and returnFlag are copied into a QueryDomain, the list is
 * serialized to JSON and sent as "querySwitchStatus" through the shared service client with a
 * fresh header; QueryDomainEnableCallback then resumes the call with the converted list or an
 * error entity.
 */
package com.garsatia.server.connect.ploy.http

import android.util.Log
import com.oplus.onet.mm.model.ums.QueryDomain
import com.oplus.onet.mmsdk.utils.SdkUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.ResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 查询开关状态
 */
internal class MetaManagerImplQueryDomainEnableClosure2(
    private val params: List<QueryRequest>
) : suspend (CoroutineScope) -> ResultEntity<List<QueryResponse>> {

    override suspend fun invoke(scope: CoroutineScope): ResultEntity<List<QueryResponse>> {
        // The scope argument is unused; the coroutine stays suspended until the callback resumes
        // it.
        return suspendCancellableCoroutine { continuation ->
            LogUtils2.i("MetaManagerImpl", "queryDomainEnable in ")

            val startTime = System.currentTimeMillis()
            LogUtils2.i(
                "MetaManagerImpl",
                "queryDomainEnable startTime: $startTime "
            )
            val body = params.map {
                QueryDomain().apply {
                    domain = it.subdomain
                    returnFlag = it.returnFlag
                }
            }
            LogUtils2.i("MetaManagerImpl", "queryDomainEnable queryDomain $body ")
            Log.d("[MetaManagerSDK]:ServiceClient", "[MetaManager] querySwitchStatus")
            MetaManagerImpl.serviceClient.requestData(
                "querySwitchStatus",
                MetaManagerImpl.createHeader(),
                SdkUtils.toJson2(body),
                QueryDomainEnableCallback(startTime, continuation)
            )
        }
    }
}
