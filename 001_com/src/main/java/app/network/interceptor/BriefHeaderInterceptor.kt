package app.network.interceptor

import com.garsatia.teltavel.network.utils.HeaderUtil
import okhttp3.Interceptor
import okhttp3.Response

/** Gives every brief request a record id (the one LoggingInterceptor logs) when it has none. */
class BriefHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("recordId") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("recordId", HeaderUtil.generateRecordId()).build())
    }
}
