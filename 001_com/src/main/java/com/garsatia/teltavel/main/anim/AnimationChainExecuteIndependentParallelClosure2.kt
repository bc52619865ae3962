/*
 * Starts one async coroutine per launcher in the given scope, each using a block built from that
 * launcher, and then suspends until all of them finish.
 */
package com.garsatia.teltavel.main.anim

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class AnimationChainExecuteIndependentParallelClosure2(
    private val actions: List<AnimationLauncher>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An empty list returns at once and starts no coroutine.
        if (actions.isEmpty()) return
        val deferreds = actions.map { action ->
            scope.async(block = AnimationChainExecuteIndependentParallelDeferredListClosure2x1x1(action))
        }
        deferreds.awaitAll()
    }
}
