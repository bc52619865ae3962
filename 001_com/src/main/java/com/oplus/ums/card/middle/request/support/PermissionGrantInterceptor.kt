/*
 * Gates every OkHttp request on the global flag EnvConfigManager.isEnabled, which is read afresh
 * on each call. When the flag is on, the request passes down the chain unchanged; when it is off,
 * the request is logged and answered locally.
 */
package com.oplus.ums.card.middle.request.support

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.env.EnvConfigManager
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 权限授予拦截器。根据环境总开关状态决定是否放行请求，开关关闭时直接返回错误响应
 */
class PermissionGrantInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return if (EnvConfigManager.isEnabled) {
            chain.proceed(chain.request())
        } else {
            CardLogger.infoChunked(
                "PermissionGrantInterceptor",
                "main switch is closed.",
                false
            )
            val request = chain.request()
            // The response is built without calling chain.proceed, so no network call happens;
            // callers get code 1001, that message, and an empty JSON object body.
            Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(1001)
                .message("main switch is closed.")
                .body("{}".toResponseBody(RequestBodyUtil.jsonMediaType))
                .build()
        }
    }
}
