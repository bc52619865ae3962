/*
 * OkHttp interceptor that revalidates cached responses by an md5 header. It sends the md5 of the
 * stored response with the request, and on a 200 reply carrying the same md5 it returns the stored
 * response instead of the new one. Any other 200 reply is stored through ResponseCache and passed
 * on, while non-200 replies pass through unstored. When the server config store reports itself
 * unavailable, the cache is bypassed. Every network call uses 5-second connect, read and write
 * timeouts.
 */
package com.oplus.ums.card.configuration.data

import android.content.Context
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.request.ResponseCache
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.mp.KoinPlatformTools
import java.io.File
import java.util.concurrent.TimeUnit

class Md5CacheInterceptor : Interceptor, KoinComponent {
    val injectedDependency = lazy(
        KoinPlatformTools.defaultLazyMode(),
        Md5CacheInterceptorSpecialInlinedInjectDefaultClosure(this)
    )
    val serverConfigStore: ServerConfigProvider by inject()
    val cacheDirLazy = lazy { File((injectedDependency.value as Context).cacheDir, "http_cache") }
    /**
     * Built during construction, which forces cacheDirLazy and the injected Context at once, so
     * Koin must be able to supply them before the interceptor is created.
     */
    val responseCache = ResponseCache(cacheDirLazy.value)

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!serverConfigStore.isAvailable()) {
            CardLogger.debug(TAG, "skip cache.")
            return chain.withConnectTimeout(5, TimeUnit.SECONDS)
                .withReadTimeout(5, TimeUnit.SECONDS)
                .withWriteTimeout(5, TimeUnit.SECONDS)
                .proceed(chain.request())
        }

        var networkRequest = chain.request()
        // 查询缓存
        val cacheResponse = responseCache.get(networkRequest)
        // 读取缓存的response中的md5
        val oldMd5 = cacheResponse?.header(MD5_HEADER_KEY)
        CardLogger.debug(TAG, "cacheResponse is null:" + (cacheResponse == null))
        // Without a stored md5, the request goes out unchanged, and a 200 reply can then only be
        // stored, never matched.
        if (oldMd5 != null) {
            // 将读到的md5发送给服务器
            networkRequest = networkRequest.newBuilder().header(MD5_HEADER_KEY, oldMd5).build()
        }

        var networkResponse =
            chain.withConnectTimeout(5, TimeUnit.SECONDS).withReadTimeout(5, TimeUnit.SECONDS)
                .withWriteTimeout(5, TimeUnit.SECONDS).proceed(networkRequest)

        //缓存过期网络请求正常的情况下缓存网络结果
        if (networkResponse.code == 200) {
            //如果网络请求成功优先判断是否本地的缓存合法性对比
            if (cacheResponse != null && oldMd5 != null && (networkResponse.header(MD5_HEADER_KEY) == oldMd5)) {
                //合法直接返回本地的缓存结果
                CardLogger.debug(TAG, "cache valid------------------------------.")
                // The network response is closed unread here, while the cached
                // response goes back to the caller.
                networkResponse.close()
                return cacheResponse
            } else {
                // The response that put returns replaces networkResponse, so the caller gets that
                // object rather than the original.
                CardLogger.debug(TAG, "cache invalid------------------------------..")
                //如果缓存无效或不存在存放本次的网络请求返回
                networkResponse = responseCache.put(networkResponse)
            }
        }

        // Non-200 replies, including error codes, reach here without touching the cache, and a
        // stored response is never returned in that case.
        return networkResponse
    }

    private companion object {
        private const val TAG = "Md5CacheInterceptor"
        private const val MD5_HEADER_KEY = "md5"
    }

}
