package network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Signs each request after the device headers are set and before the body is encrypted: "timestamp" is the send
 * time in ms, "sign" the SHA-256 (hex) of the appKey header, the timestamp and the plain body.
 */
class SignInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timestamp = System.currentTimeMillis().toString()
        val body = Buffer().also { request.body?.writeTo(it) }
        val content = Buffer().writeUtf8(request.header("appKey").orEmpty()).writeUtf8(timestamp)
        content.writeAll(body)
        return chain.proceed(
            request.newBuilder().header("timestamp", timestamp).header("sign", content.sha256().hex()).build()
        )
    }
}
