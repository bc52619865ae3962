/*
 * Wraps an ObjectAnimator as a GradientAnimationLauncher that reports the animator's end to a
 * callback.
 */
package com.oplus.shortcuts.news.widget.loading

import android.animation.Animator
import android.animation.ObjectAnimator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AnimatorLauncher(animator: ObjectAnimator) : GradientAnimationLauncher {
    private val animator: Animator = animator

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        // Registered before the coroutine starts the animator, so the end cannot be missed.
        animator.addListener(AnimatorEndListener(onComplete))
        scope.launch {
            animator.start()
        }
    }

}
