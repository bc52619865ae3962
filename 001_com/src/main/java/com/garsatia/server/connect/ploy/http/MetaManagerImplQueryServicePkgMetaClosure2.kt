/*
 * Fetches the details of one service package by id and version and suspends until the callback
 * answers. The two values are copied into a QueryServicePkgMeta, serialized to JSON and sent as
 * "queryServicePkgMeta" through the shared service client with a fresh header;
 * QueryServicePkgMetaCallback resumes the call with a MetaDataInfo result or an error entity.
 */
package com.garsatia.server.connect.ploy.http

import android.util.Log
import com.oplus.onet.mm.model.ums.QueryServicePkgMeta
import com.oplus.onet.mmsdk.utils.SdkUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.modle.ResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 查询微应用详情
 */
internal class MetaManagerImplQueryServicePkgMetaClosure2(
    private val servicePkgId: String,
    private val servicePkgVersion: Int
) : suspend (CoroutineScope) -> ResultEntity<MetaDataInfo> {

    override suspend fun invoke(scope: CoroutineScope): ResultEntity<MetaDataInfo> {
        return suspendCancellableCoroutine { continuation ->
            LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta in ")

            // startTime goes to the callback for its end log.
            val startTime = System.currentTimeMillis()
            LogUtils2.i(
                "MetaManagerImpl",
                "queryServicePkgMeta startTime: $startTime "
            )

            val params = QueryServicePkgMeta().apply {
                // The labeled this selects the constructor values, since inside apply the bare
                // names would mean the request's own properties.
                this.servicePkgId = this@MetaManagerImplQueryServicePkgMetaClosure2.servicePkgId
                this.servicePkgVersion = this@MetaManagerImplQueryServicePkgMetaClosure2.servicePkgVersion
            }
            LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta :$params ")

            Log.d("[MetaManagerSDK]:ServiceClient", "queryServicePkgMeta")
            MetaManagerImpl.serviceClient.requestData(
                "queryServicePkgMeta", MetaManagerImpl.createHeader(),
                SdkUtils.toJson2(params),
                QueryServicePkgMetaCallback(startTime, continuation)
            )
        }
    }
}
