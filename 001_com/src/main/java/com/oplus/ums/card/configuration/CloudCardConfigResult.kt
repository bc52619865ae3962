package com.oplus.ums.card.configuration

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Result of a cloud card configuration request: the response data or the failure.
 */
sealed class CloudCardConfigResult<out T> {
    class Success<out T>(val data: T) : CloudCardConfigResult<T>() {
        /** Whether the stored configs changed with this result. */
        val flag: AtomicBoolean = AtomicBoolean(false)

        override fun toString(): String = "Success(data=$data, flag=$flag)"
    }

    class Failure(val exception: Exception) : CloudCardConfigResult<Nothing>() {
        override fun toString(): String = "Failure(exception=$exception)"
    }
}
