/*
 * Starts every launcher in the list at once in the given scope and calls onComplete once all of
 * them have signalled completion. An empty list calls onComplete right away, without starting any
 * job.
 */
package com.oplus.shortcuts.news.widget.loading

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class AnimationChainExecuteParallelClosure2(
    private val actions: List<GradientAnimationLauncher>,
    private val onComplete: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (actions.isEmpty()) {
            onComplete()
            return
        }
        // Each action reports its end through a deferred that its async job waits for.
        val deferredList = actions.map { action ->
            scope.async {
                val completion = CompletableDeferred<Unit>()
                action.launch(this, AnimationChainExecuteParallelDeferredListClosure2x1x1x1(completion))
                completion.await()
            }
        }
        // Suspends until every job finishes. If any job fails, awaitAll throws, so onComplete is
        // not reached.
        deferredList.awaitAll()
        onComplete()
    }
}
