package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import app.log.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * [Callback] implementation for handling OkHttp's asynchronous response. It relays the result back
 * to the coroutine that initiated the request.
 *
 * @property continuation The [Continuation] of the suspending function that is waiting for the result.
 */
class DeliveryRequestCallback(val continuation: Continuation<String>) : Callback {
    /**
     * Called when the request could not be executed due to cancellation, a connectivity problem, or timeout.
     * It resumes the coroutine with the exception.
     *
     * @param call The call that failed.
     * @param e The exception that occurred.
     */
    override fun onFailure(call: Call, e: IOException) {
        if (AppLogger.isErrorLevel()) AppLogger.e(TAG, "request onFailure,msg(call):$call,exception:${e.message}")
        // Propagates the IOException into the suspended caller, where getDeliveryData's catch
        // handles it.
        continuation.resumeWithException(e)
    }

    /**
     * Called when the HTTP response was successfully returned by the remote server.
     * It resumes the coroutine with the response body as a string.
     *
     * @param call The call that succeeded.
     * @param response The HTTP response.
     */
    override fun onResponse(call: Call, response: Response) {
        // Non-2xx responses resume with an exception rather than a body, so error pages never
        // reach JSON parsing.
        if (response.isSuccessful) {
            // A missing body resumes with an empty string instead of failing.
            val result = try {
                response.body?.string() ?: ""
            } catch (e: IOException) {
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(result)
        } else {
            response.close()
            continuation.resumeWithException(Exception("request fail,msg:${response.message}"))
        }
    }

    companion object {
        /**
         * Shares the manager's tag so request logs line up with getDeliveryData logs.
         */
        private const val TAG = "DeliveryDataManager"
    }
}
