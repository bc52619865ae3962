/*
 * Passes an AnimatorSet's start, end and cancel events to the three given callbacks. It adds the
 * set to the switcher's refreshAnimation.runningAnimators on start and removes it on end, skipping
 * both when refreshAnimation or that list is null.
 */
package com.oplus.ule.lite.customview.switcher

import android.animation.Animator
import android.animation.AnimatorSet

class AnimatorSetListener(
    private val onStart: () -> Unit, private val switcher: CrossFadeViewSwitcher,
    private val animatorSet: AnimatorSet, private val onEnd: () -> Unit, private val onCancel: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        this.onCancel()
    }

    override fun onAnimationEnd(animation: Animator) {
        this.onEnd()
        // When a running animator is cancelled, Android calls onAnimationEnd after
        // onAnimationCancel, so a cancelled set is also removed here.
        switcher.refreshAnimation?.runningAnimators?.remove(animatorSet)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        this.onStart()
        switcher.refreshAnimation?.runningAnimators?.add(animatorSet)
    }
}
