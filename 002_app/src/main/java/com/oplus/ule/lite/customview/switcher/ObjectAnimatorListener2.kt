/*
 * Passes an ObjectAnimator's start, end and cancel events to the given callbacks. It adds the
 * animator to the switcher's refreshAnimation.pendingAnimators on start and removes it on end; a
 * null refreshAnimation or list skips that step.
 */
package com.oplus.ule.lite.customview.switcher

import android.animation.Animator
import android.animation.ObjectAnimator

class ObjectAnimatorListener2(
    private val onStart: () -> Unit, private val switcher: CrossFadeViewSwitcher,
    private val animator: ObjectAnimator, private val onEnd: () -> Unit, private val onCancel: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        this.onCancel()
    }

    override fun onAnimationEnd(animation: Animator) {
        this.onEnd()
        switcher.refreshAnimation?.pendingAnimators?.remove(animator)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        this.onStart()
        switcher.refreshAnimation?.pendingAnimators?.add(animator)
    }
}
