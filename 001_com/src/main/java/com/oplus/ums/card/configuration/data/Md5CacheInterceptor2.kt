/*
 * Intercepts OkHttp requests and gives every call 5-second connect, read and write timeouts. A
 * request whose use_md5 header is "1" sends along the Content-Md5 of any cached response. On HTTP
 * 200, the cached response is returned when the server's Content-Md5 matches; otherwise the new
 * response is stored and the stored version returned. Other requests and status codes pass through
 * unchanged.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.DebugMessageLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.request.ResponseCache
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import java.io.File
import java.util.concurrent.TimeUnit

class Md5CacheInterceptor2 : Interceptor, KoinComponent {
    internal val koinDependency =
        lazy(KoinPlatformTools.defaultLazyMode(), NebulaCacheInterceptorSpecialInlinedInjectDefaultClosure(this))
    private val cacheDir = lazy(DebugMessageLambda(this, 1))
    /**
     * Reading cacheDir.value here resolves the lazy directory as soon as the interceptor is
     * constructed.
     */
    private val cacheStore = ResponseCache(cacheDir.value as File)

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        var request: Request = realChain.request()

        // 带 use_md5 请求头的请求走 MD5 缓存
        val isMdCardSwitchRequest = request.header("use_md5") == "1"

        if (isMdCardSwitchRequest) {

            val existingCache = cacheStore.get(request)
            val cachedMd5: String? = existingCache?.header("Content-Md5")
            CardLogger.debugLazy("NebulaCacheInterceptor") { "get cache: ${existingCache?.isSuccessful}" }

            if (cachedMd5 != null) {
                // Replaces any Content-Md5 header already on the request with the cached value.
                request = request.newBuilder().header("Content-Md5", cachedMd5).build()
            }
            val response =
                realChain.withConnectTimeout(5, TimeUnit.SECONDS)
                    .withReadTimeout(5, TimeUnit.SECONDS).withWriteTimeout(5, TimeUnit.SECONDS)
                    .proceed(request)

            // Any other status, such as 304 or 500, is returned as-is and leaves the cache
            // untouched.
            if (response.code == 200) {
                if (existingCache != null && cachedMd5 != null && response.header("Content-Md5") == cachedMd5) {
                    CardLogger.debugLazy("NebulaCacheInterceptor") { "HTTP 200: Use Cache Response" }
                    // The unused network response is closed before the cached one is returned, so
                    // its body is released.
                    response.close()
                    return existingCache
                } else {
                    CardLogger.debugLazy("NebulaCacheInterceptor") { "HTTP 200: Cache Response" }
                    // Returns what the cache gives back from put in place of the raw network
                    // response.
                    return cacheStore.put(response)
                }
            }
            return response
        } else {
            // BackgroundTask(0) supplies the "skip cache." message, built only when debug output
            // is wanted.
            CardLogger.debugLazy("NebulaCacheInterceptor", BackgroundTask(0))
            val response =
                realChain.withConnectTimeout(5, TimeUnit.SECONDS)
                    .withReadTimeout(5, TimeUnit.SECONDS).withWriteTimeout(5, TimeUnit.SECONDS)
                    .proceed(request)
            return response
        }
    }
}
