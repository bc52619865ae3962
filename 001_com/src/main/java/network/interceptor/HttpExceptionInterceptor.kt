/*
 * Turns any exception thrown further down the chain into a synthetic 599 response with an empty
 * JSON body, so callers receive a response instead of an exception.
 */
package network.interceptor

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import netconfig.MediaTypes
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class HttpExceptionInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val request = chain.request()
            chain.proceed(request)
        } catch (e: Exception) {
            LogUtils.error("HttpException", e.message.toString())
            val builder = Response.Builder()
            builder.request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .body("{}".toResponseBody(MediaTypes.JSON))
                .code(599)
                .message(e.message ?: "")
                .build()
        }
    }
}
