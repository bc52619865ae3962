package com.garsatia.teltavel.main.anim

import animation.AnimationWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AnimExtToAnimActionClosure3(
    private val future: AnimationWrapper<AnimationWrapper<Any>>
) : AnimationLauncher {

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        val listener = object : AnimationWrapper.AnimationEndListener {
            override fun onAnimationEnd(
                animationWrapper: AnimationWrapper<*>?,
                isCancel: Boolean,
                start: Float,
                end: Float
            ) {
                // onComplete runs only for an uncancelled end, unlike the plain animator launcher.
                if (!isCancel) onComplete()
                animationWrapper?.removeListener(this)
            }
        }

        // Registered before play so the end callback cannot be missed.
        future.addListener(listener)
        scope.launch { future.play() }
    }
}
