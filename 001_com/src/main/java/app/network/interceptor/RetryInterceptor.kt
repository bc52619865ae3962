package app.network.interceptor

import app.log.AppLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Network request retry interceptor
 *
 * @property maxRetries Maximum number of attempts, including the first request
 * @constructor Create a retry interceptor
 */
class RetryInterceptor(
    private val maxRetries: Int
) : Interceptor {
    /**
     * Intercept and perform retries
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var lastException: Exception? = null

        // maxRetries counts every attempt, so 3 means one request plus at most two retries; zero
        // or less sends nothing and throws.
        repeat(maxRetries) { attempt ->
            try {
                val response = chain.proceed(request = request)
                // Any 2xx response is returned at once without checking the retry list.
                if (response.isSuccessful) return response

                // If it's not the last attempt and the error is retryable, retry
                if (attempt < maxRetries - 1 && isRetryableResponse(response = response)) {
                    // Closing the failed response frees its connection before the next attempt.
                    AppLogger.w(TAG, "请求失败，状态码: ${response.code}，第${attempt + 1}次重试")
                    response.close()
                } else {
                    // Non-retryable codes, and any failure on the final attempt, are handed back
                    // to the caller as they are.
                    return response
                }
            } catch (e: Exception) {
                lastException = e
                if (attempt == maxRetries - 1) {
                    AppLogger.e(TAG, "请求失败，已重试${maxRetries}次", e)
                    throw e
                }
                // For network-related exceptions, continue retrying
                if (e !is SocketTimeoutException && e !is IOException) {
                    throw e
                }
            }
        }

        // Reached only when every attempt ended in a retryable exception that was not rethrown.
        throw lastException ?: IOException("未知错误")
    }

    /**
     * Determine whether a response can be retried
     *
     * @param response the response to check
     * @return whether its status code is one that is retried
     */
    private fun isRetryableResponse(response: Response): Boolean {
        return response.code in listOf(408, 429, 500, 504, 502, 503)
    }

    companion object {
        private const val TAG = "BriefNetwork.Retry"
    }
}
