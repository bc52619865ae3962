package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.LogHelper
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends one upload request of an app id with okhttp: its params in the query, its headers, its
 * body gzipped (as its Content-Encoding says) and its signature in the "sign" header. A request
 * that fails to go out answers code -1 with the error as its message.
 */
class OkHttpClientNetworkControl(private val appId: Long, private val request: TrackRequest) {

    private fun timeout(key: String): Long = (request.configs[key] as? Number)?.toLong() ?: 5000L

    /** sends the request and waits for its answer */
    fun execute(): TrackResponse = try {
        val url = request.url.toHttpUrl().newBuilder().apply {
            request.params.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        val body = request.body?.let { gzip(it) } ?: ByteArray(0)
        val httpRequest = Request.Builder().url(url).apply {
            request.header.forEach { (name, value) -> header(name, value) }
            if (!request.sign.isNullOrEmpty()) header("sign", request.sign)
            method(request.requestMethod, if (request.requestMethod == "GET") null else body.toRequestBody())
        }.build()
        client.newBuilder()
            .connectTimeout(timeout("CONNECT_TIME_OUT"), TimeUnit.MILLISECONDS)
            .readTimeout(timeout("READ_TIME_OUT"), TimeUnit.MILLISECONDS)
            .writeTimeout(timeout("WRITE_TIME_OUT"), TimeUnit.MILLISECONDS)
            .build().newCall(httpRequest).execute().use { response ->
                val bytes = response.body?.bytes() ?: ByteArray(0)
                TrackResponse(response.code, response.message, response.headers.toMap(), bytes, bytes.size.toLong(), request.configs)
            }
    } catch (e: Exception) {
        LogHelper.logger.w("TrackUpload", "appId=[$appId] request ${request.url} error=$e")
        TrackResponse(-1, e.toString(), emptyMap(), ByteArray(0), 0L, request.configs)
    }

    private fun gzip(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}
