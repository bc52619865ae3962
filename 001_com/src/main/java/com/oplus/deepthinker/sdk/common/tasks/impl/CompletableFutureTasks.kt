/*
 * Runs a Supplier either as a coroutine or on an Executor and settles a fresh TaskCompletionSource
 * from its outcome. A non-null value goes to setResult, a null value becomes setErrorInfo(-1,
 * "result is null"), and an exception goes to setException. Both paths return the task without
 * waiting for the supplier.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.Task
import com.oplus.deepthinker.sdk.common.tasks.TaskCompletionSource
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Supplier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object CompletableFutureTasks {
    /**
     * A null result sets error info, as on the executor path.
     */
    fun <TResult> execute(coroutine: CoroutineScope, supplier: Supplier<TResult?>): Task<TResult> {
        val source = TaskCompletionSource<TResult>()
        // The handler forwards only Exception instances, so any other Throwable that reaches it
        // gives the task no outcome.
        coroutine.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (exception is Exception) {
                    source.setException(exception)
                }
            }
        }) {
            val result = supplier.get()
            if (result != null) {
                source.setResult(result)
            } else {
                source.setErrorInfo(-1, "result is null")
            }
        }
        return source.getTask()
    }

    fun <TResult> execute(executor: Executor, supplier: Supplier<TResult?>): Task<TResult> {
        val source = TaskCompletionSource<TResult>()
        // supplyAsync runs the supplier on the given executor. If the supplier throws,
        // whenComplete receives a CompletionException wrapping the original, and that wrapper is
        // what setException stores.
        val completable = CompletableFuture.supplyAsync(supplier, executor)
        completable.whenComplete { result, throwable ->
            if (throwable is Exception) {
                source.setException(throwable)
            } else {
                // Example: a supplier returning 42 leads to setResult(42), while one returning
                // null leads to error code -1.
                result?.let {
                    source.setResult(result)
                } ?: source.setErrorInfo(-1, "result is null")
            }
        }
        return source.getTask()
    }
}
