/*
 * Handles an IPC result by first unregistering the callback wrapper from BinderProvider. It then
 * parses the JSON captured at construction into clazz and reports the outcome on the caller's
 * callback.
 */
package com.platform.usercenter.common.util

import android.os.Bundle
import com.calnotec.AuthLogger
import com.calnotec.BinderProvider
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum

class IpcResultHandler(
    private val callbackWrapper: AcInnerCallbackWrapper,
    private val responseJson: String?,
    private val clazz: Class<*>,
    private val resultCode: Int,
    private val traceId: String,
    private val callback: AcCallback<AcApiResponse<Any>>
) : (Bundle) -> Unit {
    /**
     * The Bundle argument is not read, so the outcome depends only on responseJson. A null parse
     * gives REMOTE_DATA_NULL, otherwise SUCCESS with the object. resultCode only appears in the
     * log.
     */
    override fun invoke(data: Bundle) {
        BinderProvider.unregisterCallback(callbackWrapper)
        val obj = AcJsonUtils.stringToClass(responseJson, clazz)
        AuthLogger.log(
            StringBuilder("onReceiveResult ").append(resultCode).append(", data is null? ").append(obj == null)
                .append(", traceId: "),
            traceId,
            "AcRequestHelper"
        )
        if (obj == null) {
            callback.call(
                AcApiResponse(
                    ResponseEnum.REMOTE_DATA_NULL.code,
                    ResponseEnum.REMOTE_DATA_NULL.remark
                )
            )
        } else {
            callback.call(
                AcApiResponse(
                    ResponseEnum.SUCCESS.code,
                    data = obj
                )
            )
        }
    }
}
