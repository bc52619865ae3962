/*
 * Fits a DynamicAnimation to the same launcher contract: an end listener reports completion, and
 * the animation starts inside a coroutine of the given scope.
 */
package com.garsatia.teltavel.main.anim

import androidx.dynamicanimation.animation.DynamicAnimation as AnimationWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AnimExtToAnimActionClosure3(
    private val future: AnimationWrapper<*>
) : AnimationLauncher {

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        val listener = object : AnimationWrapper.OnAnimationEndListener {
            override fun onAnimationEnd(
                animationWrapper: AnimationWrapper<*>?,
                isCancel: Boolean,
                start: Float,
                end: Float
            ) {
                // onComplete runs for any end, cancelled or not, like the plain animator launcher.
                onComplete()
                // The listener is removed only after onComplete, so a later start of the same
                // animation does not report this launch again.
                animationWrapper?.removeEndListener(this)
            }
        }

        future.addEndListener(listener)
        // DynamicAnimation.start must run on the main thread, so the scope's dispatcher has to be
        // the main one.
        scope.launch { future.start() }
    }
}
