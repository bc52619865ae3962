/*
 * Rewrites the scheme and host of outgoing OkHttp requests from a region-based host configuration.
 * Requests rejected by shouldIntercept or annotated NoDynamicHost pass through untouched.
 * Otherwise a host group is looked up by the request's scheme and host, a URL is chosen for the
 * configured region, and that URL's scheme and host replace the original ones. If any step yields
 * nothing, the request proceeds unchanged.
 */
package net.valmemex

import android.text.TextUtils
import app.color.AnnotationFinder
import com.platform.account.net.AccountNetwork
import com.platform.account.net.netrequest.annotation.NoDynamicHost
import logging.DiagnosticLog
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * 按区域配置替换请求URL的scheme和host
 */
internal class HeaderInterceptor : BaseHostInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        var request = realChain.request()
        if (!shouldIntercept(request)) {
            DiagnosticLog.e("CloudReplaceHostInterceptor", "no need intercept")
            return realChain.proceed(request)
        }
        val noDynamicHost = AnnotationFinder.find(request, NoDynamicHost::class.java)
        if (noDynamicHost != null) {
            DiagnosticLog.w("CloudReplaceHostInterceptor", "not intercept, no need change host")
            return realChain.proceed(request)
        }
        val url = request.url
        // The lookup key drops path and query, so every path on one host shares a host group.
        val baseHostUrl = HttpUrl.Builder().host(url.host).scheme(url.scheme).build().toString()
        val regionHost = AccountNetwork.hostConfigGroup(baseHostUrl)
        var replacedUrl: String? = null
        if (regionHost != null) {
            val global = AccountNetwork.config
            // A non-empty region asks getUrl for that region with "default" as fallback; with no
            // config or an empty region, the "default" entry is read directly.
            replacedUrl = if (global != null && !TextUtils.isEmpty(global.region)) {
                regionHost.getUrl(global.region, "default")
            } else {
                regionHost.hosts["default"]
            }
        }
        DiagnosticLog.e("CloudReplaceHostInterceptor", "url = $replacedUrl")
        if (TextUtils.isEmpty(replacedUrl)) {
            return realChain.proceed(request)
        }
        val global = AccountNetwork.config
        var scheme: String? = null
        if (!TextUtils.isEmpty(replacedUrl)) {
            // With no config or isHttps set, the scheme comes from the replacement URL; otherwise
            // http is forced. An unparseable URL leaves the scheme null.
            if (global == null || global.isHttps) {
                try {
                    scheme = replacedUrl!!.toHttpUrlOrNull()?.scheme
                } catch (e: java.lang.Exception) {
                    DiagnosticLog.e("CloudReplaceHostInterceptor", "exception = ${e.message}")
                }
            } else {
                scheme = "http"
            }
        }
        var host: String? = null
        if (!TextUtils.isEmpty(replacedUrl)) {
            try {
                host = replacedUrl!!.toHttpUrlOrNull()?.host
            } catch (e: java.lang.Exception) {
                DiagnosticLog.e("CloudReplaceHostInterceptor", "exception = ${e.message}")
            }
        }

        // The URL is rebuilt only when both parts parsed; the original path and query are kept.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
            val newBuilder = request.url.newBuilder()
            newBuilder.scheme(scheme!!)
            newBuilder.host(host!!)

            val newURL = newBuilder.build()
            DiagnosticLog.e("CloudReplaceHostInterceptor", "final url = $newURL")
            val newRequestBuilder: Request.Builder = request.newBuilder()
            newRequestBuilder.url(newURL)

            request = newRequestBuilder.build()
            return realChain.proceed(request)
        }

        return realChain.proceed(request)

    }
}
