/*
 * Callback that completes the given deferred with Unit, so a coroutine awaiting it resumes.
 */
package com.oplus.shortcuts.news.widget.loading

import kotlinx.coroutines.CompletableDeferred

internal class AnimationChainExecuteParallelDeferredListClosure2x1x1x1(
    private val deferred: CompletableDeferred<Unit>
) : () -> Unit {
    override fun invoke() {
        deferred.complete(Unit)
    }
}
