package com.garsatia.teltavel.network.utils

import com.garsatia.teltavel.network.client.constant.BriefErrorCode
import com.garsatia.teltavel.network.manager.BriefNetworkException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.delay

/**
 * Network utility class providing a retry helper
 */
object NetworkUtil {

    /**
     * Execute a suspending request with exponential backoff retry
     * 
     * @param maxAttempts Maximum number of retry attempts (including the first attempt)
     * @param initialDelay Initial delay in milliseconds before first retry
     * @param maxDelay Maximum delay in milliseconds between retries
     * @param factor Multiplication factor for exponential backoff
     * @param block The block of code to execute with retry
     * @return The result of the successful block execution
     * @throws BriefNetworkException if maxAttempts is not positive; otherwise the last
     * failure is rethrown once it is not retryable or no attempts remain
     */
    @JvmStatic
    public suspend fun <T> executeWithRetry(
        maxAttempts: Int,
        initialDelay: Long,
        maxDelay: Long,
        factor: Double,
        block: suspend () -> T,
    ): T {
        var currentDelay = initialDelay
        repeat(maxAttempts) { attempt ->
            try {
                return block()
            } catch (e: Exception) {
                if (attempt == maxAttempts - 1) {
                    throw e
                }
                
                // Check if this error is retryable
                val isRetryable = when (e) {
                    is SocketTimeoutException -> true
                    is IOException -> true
                    is BriefNetworkException -> e.errorCode.ordinal == 7 ||
                                                e.errorCode.ordinal == 8
                    else -> false
                }
                
                if (!isRetryable) {
                    throw e
                }
                
                // Wait before retrying
                delay(currentDelay)
                
                // Calculate next delay with exponential backoff
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        throw BriefNetworkException()
    }
}
