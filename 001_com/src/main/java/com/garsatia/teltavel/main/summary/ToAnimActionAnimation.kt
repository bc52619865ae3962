/*
 * Adapts a SummaryAnimatable into one step of an animation chain.
 */
package com.garsatia.teltavel.main.summary

import com.garsatia.teltavel.main.anim.AnimationLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 将 SummaryAnimatable 适配为 AnimationLauncher，
 * 使其能直接作为 buildChain 的节点使用。
 */
class ToAnimActionAnimation(
    private val action: SummaryAnimatable
) : AnimationLauncher {

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        // 结束回调触发一次后自行移除，再通知完成
        action.show(object : () -> Unit {
            // An object rather than a lambda, so the callback can pass itself to hide and
            // unregister before it reports completion.
            override fun invoke() {
                action.hide(this)
                onComplete()
            }
        })
        scope.launch {
            // Starts the item in the chain's scope only after its end callback is registered.
            action.start()
        }
    }
}
