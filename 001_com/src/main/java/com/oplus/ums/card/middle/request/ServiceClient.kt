/*
 * Decides whether card requests and card switching can run, and builds Retrofit service proxies.
 * Both checks use the configured test URL when EnvConfigManager.env is 2 and a fixed URL
 * otherwise, and they pass only when that URL is non-empty. Card switching additionally needs
 * isOplusOs30OrLater. createService assembles an OkHttp client with the shared interceptors,
 * timeouts and HTTP/1.1, lets the caller adjust the builder, and hands the client to Retrofit with
 * a Gson converter.
 */
package com.oplus.ums.card.middle.request

import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.request.support.CommonInterceptor
import com.oplus.ums.card.middle.request.support.PermissionGrantInterceptor
import com.oplus.ums.card.middle.request.support.RequestLogger
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 名称:ServiceClient
 * 简述:网络请求客户端
 */
object ServiceClient {

    fun isCardSwitchingSupported(): Boolean {
        // In env 2 the card-switching server is the configured test URL, as for the card group
        // list; other environments use a fixed non-empty URL.
        val baseUrlNotEmpty = if (EnvConfigManager.env == 2) {
            EnvConfigManager.testBaseUrl
        } else {
            "https://api.example"
        }.isNotEmpty()

        CardLogger.info(
            "Domains",
            "isSupportCardSwitching baseUrlNotEmpty: $baseUrlNotEmpty",
            false
        )
        // Outside env 2 the fixed URL is never empty, so only the OS version check decides the
        // result.
        val supportCardSwitching = VersionUtils2.isOplusOs30OrLater() && baseUrlNotEmpty
        return supportCardSwitching
    }

    fun isRequestSupported(): Boolean {
        // Outside env 2 this is always true; in env 2 an empty test URL disables requests.
        val baseUrlNotEmpty = if (EnvConfigManager.env == 2) {
            EnvConfigManager.testBaseUrl
        } else {
            "https://card.example/"
        }.isNotEmpty()

        CardLogger.info("Domains", "isSupportRequest baseUrlNotEmpty: $baseUrlNotEmpty", false)
        return baseUrlNotEmpty
    }

    fun createService(
        baseUrl: String,
        service: Class<*>,
        customization: ((OkHttpClient.Builder) -> Unit)?,
    ): Any {
        // OkHttp runs application interceptors in the order they are added:
        // PermissionGrantInterceptor, then CommonInterceptor, then the debug logger. The logger
        // therefore sees each request after both of the others have handled it.
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(PermissionGrantInterceptor())
            .addInterceptor(CommonInterceptor())
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .protocols(listOf(Protocol.HTTP_1_1))

        if (CardLogger.isDebug()) {
            val logging = HttpLoggingInterceptor(RequestLogger())
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            clientBuilder.addInterceptor(logging)
        }

        // Runs after the defaults are set, so the caller can replace timeouts or protocols, or add
        // interceptors that run after the logger.
        customization?.invoke(clientBuilder)
        val client = clientBuilder.build()
        // Set on the built client's dispatcher, this caps concurrent asynchronous calls per host
        // at 4. Synchronous execute calls are not counted against it.
        client.dispatcher.maxRequestsPerHost = 4

        val retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // The return type is Any, so callers must cast the proxy to the service interface they
        // passed in.
        return retrofit.create(service)
    }

    private val lazyClient = lazy {

    }

}
