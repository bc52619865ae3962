/*
 * OkHttp interceptor that passes the request on and reads the Content-Valid-Time header of HTTP
 * 200 responses. The header value is taken as seconds, converted to milliseconds, and handed to
 * the cloud repository's setLastSyncTime. The response is always returned unchanged.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

/**
 * Nebula 网络响应拦截器
 */
class NebulaResponseInterceptor : Interceptor, KoinComponent {
    companion object {
        private const val TAG = "NebulaResponseInterceptor"
        private const val VALID_TIME_HEADER = "Content-Valid-Time"
    }

    private val cloudRepository by inject<CardSwitchingDataSource>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 200) {
            // A missing or non-numeric header makes toLongOrNull return null and skips the update.
            // For example, "3600" becomes 3,600,000 ms.
            response.header(VALID_TIME_HEADER)?.toLongOrNull()?.let { validTime ->
                val validTimeMillis = TimeUnit.SECONDS.toMillis(validTime)
                CardLogger.debugLazy(TAG) { "validTimeMillis=$validTimeMillis" }
                // Zero or negative values are logged but never stored.
                if (validTimeMillis > 0) {
                    cloudRepository.setLastSyncTime(validTimeMillis)
                }
            }
        }
        return response
    }
}
