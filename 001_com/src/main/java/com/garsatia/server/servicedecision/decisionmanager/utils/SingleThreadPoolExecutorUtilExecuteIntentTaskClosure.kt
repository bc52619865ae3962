/*
 * Adapts a suspend block into a suspend function that takes a scope; the scope is ignored.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs the given block on the single-thread executor.
 */
internal class SingleThreadPoolExecutorUtilExecuteIntentTaskClosure(
    private val block: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends the caller until block finishes, rethrowing its exceptions, then resumes on the
        // caller's own context.
        withContext(SingleThreadPoolExecutorUtil.lazyDispatcher.value) {
            block()
        }
    }
}
