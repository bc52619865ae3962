/*
 * Writes a debug summary of the streaming client's network configuration when logging is enabled
 * in NetworkConfigProvider. On first access the object's init runs logSseConfig. That method also
 * builds a Gson with BriefRequestSerializer and an OkHttpClient whose read timeout is zero, which
 * OkHttp treats as no read timeout. The connect and write timeouts come from the config, in
 * seconds.
 */
package app.network.client

import com.google.gson.GsonBuilder
import com.garsatia.teltavel.network.utils.BriefRequestSerializer
import aibrief.config.NetworkConfigProvider
import model.BriefRequest
import app.log.AppLogger
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * 初始化静态资源
 */
object SseClientLogger {
    init {
        logSseConfig()
    }

    fun logSseConfig() {
        // 初始化Gson
        val gson = GsonBuilder()
            .registerTypeAdapter(BriefRequest::class.java, BriefRequestSerializer())
            .create()

        // 初始化OkHttpClient
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(NetworkConfigProvider.getCurrentConfig().connectTimeout, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(NetworkConfigProvider.getCurrentConfig().writeTimeout, TimeUnit.SECONDS)
            .build()

        // 打印配置信息
        if (NetworkConfigProvider.getCurrentConfig().logEnabled) {
            // Every line uses the tag BriefNetwork.SSE. The read timeout is not part of the
            // summary, and the retry count shown is the config's maxRetries.
            AppLogger.d("BriefNetwork.SSE", "=== StandardSseHttpClient Initialization ===")
            AppLogger.d("BriefNetwork.SSE", "Logging enabled: ${NetworkConfigProvider.getCurrentConfig().logEnabled}")
            AppLogger.d("BriefNetwork.SSE", "Base URL: ${NetworkConfigProvider.getCurrentConfig().baseUrl}")
            AppLogger.d("BriefNetwork.SSE", "Connect timeout: ${NetworkConfigProvider.getCurrentConfig().connectTimeout}s")
            AppLogger.d("BriefNetwork.SSE", "Write timeout: ${NetworkConfigProvider.getCurrentConfig().writeTimeout}s")
            AppLogger.d("BriefNetwork.SSE", "Retry count: ${NetworkConfigProvider.getCurrentConfig().maxRetries}")
            AppLogger.d("BriefNetwork.SSE", "==================")

            // 测试响应体打印功能
            if (NetworkConfigProvider.getCurrentConfig().logEnabled) {
                AppLogger.d("BriefNetwork.SSE", "=== Test Response Body Logging Function ===")
                // Fixed content-type and body pairs are logged verbatim. No request is sent, so
                // these lines show only the log format, not real traffic.
                val testBodies = listOf(
                    "text/plain" to "Hello World",
                    "application/json" to "{\"code\":200,\"message\":\"success\",\"data\":{\"content\":\"test\"}}",
                    "text/html" to "<html><body>Test</body></html>",
                    "application/octet-stream" to "binary data"
                )

                // Each Pair is destructured into its content type and body, giving two log lines
                // per sample and eight in all.
                testBodies.forEach { (contentType, bodyContent) ->
                    AppLogger.d("BriefNetwork.SSE", "Test response body type: $contentType")
                    AppLogger.d("BriefNetwork.SSE", "Test response body content: $bodyContent")
                }
                AppLogger.d("BriefNetwork.SSE", "==================")
            }
        }
    }
}
