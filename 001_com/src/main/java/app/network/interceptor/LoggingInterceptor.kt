package app.network.interceptor

import app.log.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException
import java.nio.charset.StandardCharsets

/**
 * Simple HTTP logging interceptor
 *
 * @property logEnabled Whether to enable logging
 */
class LoggingInterceptor(
    private val logEnabled: Boolean
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // When disabled the request passes through untouched and no body is read or copied.
        if (!logEnabled) {
            return chain.proceed(request)
        }

        // 1. Get or generate request ID
        val requestId = request.header("recordId")
            ?: "unknown-${System.currentTimeMillis()}"

        // Logging failures are caught and logged so they never stop the request from being sent.
        try {
            // 2. Log request information
            val shortId = requestId.take(8)

            AppLogger.d(TAG, "[$shortId] ══════════════════════════════════════")
            AppLogger.d(TAG, "[$shortId] ▶ REQUEST START")
            AppLogger.d(TAG, "[$shortId] Method: ${request.method}")
            AppLogger.d(TAG, "[$shortId] URL: ${request.url}")

            // Log request headers
            val headers = request.headers.joinToString { "${it.first}=${it.second}" }
            AppLogger.d(TAG, "[$shortId] Headers: $headers")

            // Log request body (truncated when long)
            request.body?.let { body ->
                val buffer = Buffer()
                // writeTo serializes the body into a separate buffer, so the request sent below
                // still carries its own body.
                body.writeTo(buffer)
                val bodyString = buffer.readString(StandardCharsets.UTF_8)

                // Limit logged body to 4096 characters
                if (bodyString.length <= 4096) {
                    AppLogger.d(TAG, "[$shortId] Body: $bodyString")
                } else {
                    // Only the first 4096 characters are logged; a 10000-character body logs 4096
                    // plus the truncation marker.
                    AppLogger.d(TAG, "[$shortId] Body: ${bodyString.take(4096)}... (truncated)")
                }
            }

            AppLogger.d(TAG, "[$shortId] ▶ REQUEST END")
        } catch (e: Exception) {
            AppLogger.e(TAG, "[$requestId] Error logging request", e)
        }

        // 3. Execute request and measure duration
        val startTime = System.currentTimeMillis()
        // Timing covers only the rest of the chain, not the request logging above.
        val response = chain.proceed(request)
        val duration = System.currentTimeMillis() - startTime

        // 4. Log response information
        try {
            val shortId = requestId.take(8)

            AppLogger.d(TAG, "[$shortId] ◀ RESPONSE START")
            AppLogger.d(TAG, "[$shortId] Status: ${response.code} ${response.message}")
            AppLogger.d(TAG, "[$shortId] Duration: ${duration}ms")

            // Log response headers
            val respHeaders = response.headers.joinToString { "${it.first}=${it.second}" }
            AppLogger.d(TAG, "[$shortId] Headers: $respHeaders")

            // Log response body (truncated when long); reading consumes it, so it is replaced
            val body = response.body
            if (body != null) {
                // bytes() reads the whole body into memory and closes it, so the response must be
                // rebuilt with a new body before being returned.
                val bodyBytes = body.bytes()
                val bodyString = String(bodyBytes, StandardCharsets.UTF_8)

                if (bodyString.length <= 4096) {
                    AppLogger.d(TAG, "[$shortId] Body: $bodyString")
                } else {
                    AppLogger.d(TAG, "[$shortId] Body: ${bodyString.take(4096)}... (truncated)")
                }
                AppLogger.d(TAG, "[$shortId] ◀ RESPONSE END")
                AppLogger.d(TAG, "[$shortId] ══════════════════════════════════════")

                // The new body keeps the original content type so callers parse it the same way.
                val newBody = bodyBytes.toResponseBody(contentType = body.contentType())
                val newResponse = response.newBuilder().body(newBody).build()
                return newResponse
            }

            AppLogger.d(TAG, "[$shortId] ◀ RESPONSE END")
            AppLogger.d(TAG, "[$shortId] ══════════════════════════════════════")
        } catch (e: Exception) {
            // If reading the body fails here, the I/O error is passed on to the caller.
            AppLogger.e(TAG, "[$requestId] Error logging response", e)
            if (e is IOException) throw e
        }

        return response
    }

    companion object {
        private const val TAG = "BriefNetwork.Http"
    }
}
