/*
 * Runs all launchers at the same time in the given scope. It calls onComplete once, after every
 * launcher has reported through its callback that it is done.
 */
package com.garsatia.teltavel.main.anim

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class AnimationChainExecuteParallelClosure2(
    private val actions: List<AnimationLauncher>,
    private val onComplete: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Even with no launchers, onComplete still runs, so the caller gets exactly one completion
        // signal in every case.
        if (actions.isEmpty()) {
            onComplete()
            return
        }

        val deferreds = actions.map { action ->
            scope.async {
                // 等待动画通过回调通知完成
                val deferred = CompletableDeferred<Unit>()
                action.launch(this) { deferred.complete(Unit) }
                // Each async coroutine stays suspended until the launcher calls its callback, so a
                // launcher that never calls back keeps this closure waiting.
                deferred.await()
            }
        }
        deferreds.awaitAll()
        onComplete()
    }
}
