package com.oplus.ums.card.middle.request.support

import com.oplus.ums.card.middle.request.CommonHeader
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the common request header ([CommonHeader]) on every request; a header that the request
 * already carries is kept as the caller set it.
 */
class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        CommonHeader().buildHeaders().forEach { (name, value) ->
            if (value != null && request.header(name) == null) {
                builder.header(name, value)
            }
        }
        return chain.proceed(builder.build())
    }
}
