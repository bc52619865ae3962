/*
 * Rewrites each outgoing request's scheme, host and port to a configured URL, found by the
 * request's scheme joined directly to its host. Path and query are kept. A request passes through
 * unchanged if isIgnoreIntercept flags it or if no URL is configured for it.
 */
package com.oplus.account.netrequest.intercepter

import android.text.TextUtils
import accountlog.AcLog
import com.oplus.account.netrequest.mgr.AcHostUrlManager
import nk.RealInterceptorChain
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Description: 将请求的域名替换为配置的域名.
 */
class HostChangeInterceptor : BaseInterceptor() {
    private val tag = "AcIntercept.Host";
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val request = realChain.request()
        if (isIgnoreIntercept(request)) {
            AcLog.log(tag, "ignore intercept!")
            return realChain.proceed(request);
        }

        // 按 scheme + host 查找配置的域名，未匹配到时为空
        val hostUrl: String =
            AcHostUrlManager.Holder.INSTANCE.getConfiguredUrl(
                "" + request.url.scheme + request.url.host
            ) ?: ""
        if (TextUtils.isEmpty(hostUrl)) {
            AcLog.log(tag, "ignore intercept: global domain empty!")
            return realChain.proceed(request);
        }
        AcLog.log(tag, "change host to : $hostUrl")

        val builder = request.newBuilder()
        val url = request.url
        // Throws if the configured string is not a valid http or https URL.
        val newUrl = hostUrl.toHttpUrl()
        val changedUrl = url.newBuilder().scheme(newUrl.scheme).host(newUrl.host).port(newUrl.port).build()
        builder.url(changedUrl)
        return realChain.proceed(builder.build())
    }
}
