package com.oplus.ums.card.configuration

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Result of a cloud card configuration request: the response data or the failure.
 */
sealed class CloudCardConfigResult<out T> {
    /** The request's result code, which the request service sets on what it publishes. */
    var requestResult: RequestResult? = null

    class Success<out T>(val data: T) : CloudCardConfigResult<T>() {
        /** Whether the stored configs changed with this result. */
        val flag: AtomicBoolean = AtomicBoolean(false)

        override fun toString(): String = "Success(data=$data, flag=$flag)"
    }

    class Failure(val exception: Exception) : CloudCardConfigResult<Nothing>() {
        override fun toString(): String = "Failure(exception=$exception)"
    }
}
