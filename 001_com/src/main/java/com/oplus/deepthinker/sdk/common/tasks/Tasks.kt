/*
 * Offers static entry points that run a Supplier and return a Task that settles with its outcome,
 * passing all the work to CompletableFutureTasks. The one-argument forms take their executor or
 * coroutine scope from the TaskExecutors singleton, while the two-argument forms use the caller's.
 * @JvmStatic lets Java code call them as Tasks.method without going through INSTANCE.
 */
package com.oplus.deepthinker.sdk.common.tasks

import com.oplus.deepthinker.sdk.common.tasks.impl.CompletableFutureTasks
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Executor
import java.util.function.Supplier

object Tasks {
    @JvmStatic
    fun <TResult> executeInBackground(supplier: Supplier<TResult?>): Task<TResult> {
        val executor = TaskExecutors.getInstance().getExecutor()
        return CompletableFutureTasks.execute(executor, supplier)
    }

    @JvmStatic
    fun <TResult> executeInCoroutine(supplier: Supplier<TResult?>): Task<TResult> {
        val coroutine = TaskExecutors.getInstance().getCoroutineScope()
        return CompletableFutureTasks.execute(coroutine, supplier)
    }

    @JvmStatic
    fun <TResult> executeInBackground(executor: Executor, supplier: Supplier<TResult?>): Task<TResult> {
        return CompletableFutureTasks.execute(executor, supplier)
    }

    @JvmStatic
    fun <TResult> executeInCoroutine(coroutine: CoroutineScope, supplier: Supplier<TResult?>): Task<TResult> {
        return CompletableFutureTasks.execute(coroutine, supplier)
    }

    @JvmStatic
    fun <TResult> executeImmediately(supplier: Supplier<TResult?>): Task<TResult> {
        // Uses whatever executor getImmediate returns, so any threading behaviour comes from
        // TaskExecutors rather than from this method.
        val executor = TaskExecutors.getInstance().getImmediate()
        return CompletableFutureTasks.execute(executor, supplier)
    }

    @JvmStatic
    fun <TResult> executeInMainThread(supplier: Supplier<TResult?>): Task<TResult> {
        val executor = TaskExecutors.getInstance().getMainThread()
        return CompletableFutureTasks.execute(executor, supplier)
    }
}
