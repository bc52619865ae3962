package com.garsatia.teltavel.main

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.log.AppLogger

/**
 * safeOnEach applied to the content state flow of TeltaVelViewModel: runs [onChange] for every value,
 * logs a failure of it and always forwards the value downstream.
 */
internal inline fun <T> Flow<T>.observeContentStateSafeOnEach(
    crossinline onChange: suspend TeltaVelViewModel.(T) -> Unit,
    model: TeltaVelViewModel
): Flow<T> = flow {
    // Each upstream value runs onChange in order; the next value is not taken until this one has
    // been emitted downstream.
    this@observeContentStateSafeOnEach.collect { value ->
        runCatching { model.onChange(value) }.exceptionOrNull()?.let { e ->
            if (AppLogger.printer.shouldPrint(Log.ERROR, "flowExt", "")) {
                AppLogger.error("flowExt", "safe onEach error: ${e.message}", false, "", false, 1, false, null)
            }
        }
        // Runs after the catch, so a failing onChange never drops the value or ends the flow.
        emit(value)
    }
}
