/*
 * Turns the asynchronous service-package reply into a ResultEntity and resumes the waiting
 * coroutine. A successful reply is converted to MetaDataInfo through MetaManagerImpl.convert and
 * set as data; a failure resumes with code -1 and the error's message.
 */
package com.garsatia.server.connect.ploy.http

import com.oplus.onet.mm.model.common.ErrorCode
import com.oplus.onet.mm.model.ums.ServicePkgMetaInfo
import com.oplus.onet.mmsdk.interfaces.callback.ResultCallback
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.modle.ResultEntity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * continuation comes from the suspending query and must be resumed by one of the two callbacks.
 */
class QueryServicePkgMetaCallback(
    private val startTime: Long,
    private val continuation: CancellableContinuation<ResultEntity<MetaDataInfo>>
) : ResultCallback<ServicePkgMetaInfo> {

    override fun onSuccess(data: ServicePkgMetaInfo?) {
        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta onSuccess")
        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta data: $data")

        // Null data skips conversion, so the result holds null data rather than an error code.
        val metaDataInfo = data?.let { MetaManagerImpl.convert(it) }

        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta convert:$metaDataInfo")

        val result = ResultEntity<MetaDataInfo>().apply {
            this.data = metaDataInfo
        }

        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta end startTime: $startTime")
        continuation.resume(result)
    }

    override fun onFailed(code: ErrorCode?) {
        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta onFailed:$code")
        LogUtils2.i("MetaManagerImpl", "queryServicePkgMeta end startTime: $startTime")
        // A null error code yields an empty message.
        continuation.resume(
            ResultEntity<MetaDataInfo>(message = code?.message ?: "", code = -1)
        )
    }
}
