/*
 * Adapts a ValueAnimator to the launcher interface. launch attaches a one-shot end listener that
 * calls onComplete, then starts the animator inside a coroutine of the given scope.
 */
package com.garsatia.teltavel.main.anim

import android.animation.Animator
import android.animation.ValueAnimator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 普通系统动画的启动器
 */
class AnimExtToAnimActionClosure(
    animator: ValueAnimator
) : AnimationLauncher {

    private val animator: Animator = animator

    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        // 注册动画监听
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Android also calls onAnimationEnd after a cancel, so onComplete runs on cancellation
            // as well. Removing the listener keeps later runs from calling it again.
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                onComplete()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }

        animator.addListener(listener)
        scope.launch { animator.start() }
    }
}
