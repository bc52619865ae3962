/*
 * Carries out the card service's network calls: it fetches the card switching mappings, confirms a
 * switch, and downloads the card group configuration. Each call builds request headers, goes
 * through a lazily created API client, and returns a response object instead of throwing. A null
 * body becomes code -1 or NULL_RESPONSE_CODE, and a thrown error becomes 10001 for an SSL
 * handshake failure or a generic failure code. requestResponseModel also picks the V4 or V3
 * endpoint from the installed assistant screen version and reports the card count and time taken.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.toShortDescription
import com.oplus.ums.card.common.track.AtomTracker
import com.oplus.ums.card.common.variable.CardThresholds
import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import com.oplus.ums.card.configuration.data.entity.ResponseDataVO
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingApi
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.repository.cloud.CloudRequestApi
import com.oplus.ums.card.configuration.repository.cloud.CloudRequestUtils
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.request.CommonHeader
import com.oplus.ums.card.middle.request.ServiceClient
import org.koin.core.component.KoinComponent
import javax.net.ssl.SSLHandshakeException

class RetrofitHelper : CardSwitchApiService2, KoinComponent {

    /**
     * Both APIs are created lazily on first use by ServiceClient, each on its own server; the
     * card group list goes through the md5 response cache.
     */
    val cloudApi: Lazy<CloudRequestApi> = lazy {
        // The base URL is chosen when the lazy value is first read: env 2 uses the test URL, any
        // other value uses the fixed URL. Changing env after that first read does not affect the
        // client already built.
        ServiceClient.createService(
            if (EnvConfigManager.env == 2) EnvConfigManager.testBaseUrl else "https://card.example/",
            CloudRequestApi::class.java,
        ) { it.addInterceptor(Md5CacheInterceptor()) } as CloudRequestApi
    }

    val cardConfigApi: Lazy<CardSwitchingApi> = lazy {
        ServiceClient.createService(
            if (EnvConfigManager.env == 2) EnvConfigManager.testBaseUrl else "https://api.example",
            CardSwitchingApi::class.java,
        ) { it.addInterceptor(Md5CacheInterceptor2()) } as CardSwitchingApi
    }

    override suspend fun requestCardSwitching(): CardSwitchingResponse {
        return try {
            val header: MutableMap<String, String> = CommonHeader().buildHeaders().toMutableMap().apply {
                // The use_md5 header is added only for the switching fetch; confirmCardSwitching
                // sends the common headers alone.
                put("use_md5", "1")
            }
            // The header dump is built inside a lambda, so the string is only assembled if the
            // logger calls it.
            CardLogger.debugLazy("RetrofitHelper") {
                StringBuilder().apply {
                    append("requestCardSwitchingMappings start, header: ")
                    header.forEach { entry ->
                        append("[${entry.key}: ${entry.value}]")
                    }
                }.toString()
            }
            val response: CardSwitchingResponse? = cardConfigApi.value.fetchSwitching(header)
            // A null body is turned into a response with code -1 and message "unknownException",
            // so callers always receive an object.
            if (response == null) {
                CardLogger.infoChunked("RetrofitHelper", "requestCardSwitchingMappings finish, failed: null response", false)
                CardSwitchingResponse(-1, "unknownException")
            } else {
                CardLogger.infoChunked("RetrofitHelper", "requestCardSwitchingMappings finish, code: ${response.code}, traceId: ${response.traceId}", false)
                response
            }
        } catch (e: Throwable) {
            // An SSL handshake failure maps to 10001 and any other throwable to -1; a timeout, for
            // example, yields -1. The message is the short description of the throwable.
            val errorCode: Int = if (e is SSLHandshakeException) {
                10001
            } else {
                -1
            }
            CardLogger.warn("RetrofitHelper", "requestCardSwitchingMappings failed[$errorCode]: $e")
            CardSwitchingResponse(errorCode, e.toShortDescription())
        }
    }

    override suspend fun confirmCardSwitching(requestBody: List<String>): CardSwitchingConfirmResponse {
        return try {
            val header = CommonHeader().buildHeaders().toMutableMap()
            // The request body list is sent as given, with no md5 header.
            val response: CardSwitchingConfirmResponse? = cardConfigApi.value.confirmSwitching(header, requestBody)
            if (response == null) {
                CardLogger.infoChunked("RetrofitHelper", "confirmCardSwitching finish, null response", false)
                CardSwitchingConfirmResponse(-1, "unknownException")
            } else {
                CardLogger.infoChunked("RetrofitHelper", "confirmCardSwitching finish, code: ${response.code}, traceId: ${response.traceId}", false)
                response
            }
        } catch (e: Throwable) {
            val errorCode = if (e is SSLHandshakeException) {
                10001
            } else {
                -1
            }
            CardLogger.warn("RetrofitHelper", "confirmCardSwitching failed[$errorCode]: $e")
            CardSwitchingConfirmResponse(errorCode, e.toShortDescription())
        }
    }

    /**
     * maxRetryCount only reaches the V4 request body; the V3 path ignores it.
     */
    override suspend fun requestResponseModel(maxRetryCount: Int): ResponseModelV4 {
        // The start time is taken before the try, so the measured cost also covers failed or
        // thrown requests.
        val startTime = System.currentTimeMillis()
        val result: ResponseModelV4 = try {
            val header = CloudRequestUtils.buildHeaders()
            // The version code decides the endpoint: 150060000 or above uses V4, so 150059999
            // falls back to V3.
            val newVerCode = CommonUtils.getPackageLong("com.coloros.assistantscreen")
            // Newer assistant screen versions use the V4 interface, older ones the V3 interface
            val response: ResponseModelV4? = if (newVerCode >= 150060000L) {
                cloudApi.value.getCardGroupsV4(header, CloudRequestUtils.buildRequestBody(maxRetryCount))
            } else {
                cloudApi.value.getCardGroupsV3(header)?.let {
                    // The V3 result is wrapped in the V4 shape, keeping its host, interval, code,
                    // message and traceId and putting its card list into a ResponseDataVO. A null
                    // list becomes an empty one.
                    ResponseModelV4(it.fileServiceHost, it.checkInterval, it.code, it.message, it.traceId, ResponseDataVO(null, null, 1, it.data ?: emptyList()))
                }
            }
            if (response == null) {
                CardLogger.infoChunked("RetrofitHelper", "webRequest finish, failed: null response", false)
                ResponseModelV4(code = CardThresholds.NULL_RESPONSE_CODE, message = "unknownException")
            } else {
                // The request headers are kept on the returned response.
                response.header = header
                CardLogger.infoChunked("RetrofitHelper", "webRequest finish, code: ${response.code}, traceId: ${response.traceId}", false)
                response
            }
        } catch (e: Throwable) {
            val errorCode: Int? = if (e is SSLHandshakeException) {
                10001
            } else {
                CardThresholds.REQUEST_FAILED_CODE
            }
            CardLogger.warn("RetrofitHelper", "webRequest failed[$errorCode]: $e")
            ResponseModelV4(code = errorCode, message = e.toShortDescription())
        }
        // The cost is in milliseconds; a start at 1000 and an end at 1350 gives 350.
        val webRequestTimeCost = System.currentTimeMillis() - startTime
        // Failed or empty responses have no data, so they are tracked with 0 cards.
        val cardCount = result.data?.getCardCount() ?: 0
        // Tracking runs on every call, whether it succeeded or failed, before the result is
        // returned.
        AtomTracker.trackDownload(cardCount, webRequestTimeCost)
        return result
    }
}
