/*
 * Wraps one launcher as a suspend function of a scope, turning its completion callback into
 * suspension.
 */
package com.garsatia.teltavel.main.anim

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * 在给定作用域中启动单个动画，并挂起直到其完成回调到达
 */
internal class AnimationChainExecuteIndependentParallelDeferredListClosure2x1x1(
    private val action: AnimationLauncher
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val baseDeferred = CompletableDeferred<Unit>()
        // The launcher runs in the caller's scope, and await returns only once the callback has
        // completed the deferred.
        action.launch(scope) { baseDeferred.complete(Unit) }
        baseDeferred.await()
    }
}
