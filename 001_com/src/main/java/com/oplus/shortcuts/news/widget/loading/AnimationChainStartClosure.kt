/*
 * Logs a start line tagged with the caller scope's hash code. It then runs
 * AnimationChainExecuteEntriesClosure2 for the chain inside a nested coroutineScope, which returns
 * only after every child coroutine started in it completes.
 */
package com.oplus.shortcuts.news.widget.loading

import com.oplus.shortcuts.common.log.Logger3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class AnimationChainStartClosure(
    private val chain: AnimationChain2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger3.d("AnimationChain", "${scope.hashCode()} start")
        coroutineScope(AnimationChainExecuteEntriesClosure2(chain))
    }
}
