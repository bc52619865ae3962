/*
 * Runs an optional suspend action in a new coroutine of the given scope, then calls onComplete. A
 * null action completes at once.
 */
package com.garsatia.teltavel.main.anim

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 延迟后执行 action 动画的启动器。 */
class AnimExtDelayedActionClosure(
    private val action: (suspend () -> Unit)?
) : AnimationLauncher {

    private val delayMs: Long = 0L

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        scope.launch {
            delay(delayMs)
            action?.invoke()
            onComplete()
        }
    }
}
