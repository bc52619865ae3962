package com.garsatia.teltavel.main

import app.log.AppLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * onEach for the brief's flows: a failing [action] is logged and the flow goes on; every value is
 * still passed downstream.
 */
fun <T> Flow<T>.safeOnEach(action: suspend (T) -> Unit): Flow<T> = flow {
    collect { value ->
        runCatching { action(value) }.exceptionOrNull()?.let { e ->
            AppLogger.error("flowExt", "safe onEach error: ${e.message}")
        }
        emit(value)
    }
}
