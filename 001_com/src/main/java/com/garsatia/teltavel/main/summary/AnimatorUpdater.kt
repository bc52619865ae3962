/*
 * Copies each frame's value into the owner's progress and invalidates its target view so it
 * redraws; the animator must emit Float values or the cast throws.
 */
package com.garsatia.teltavel.main.summary

import android.animation.ValueAnimator

internal class AnimatorUpdater(
    private val owner: SummaryAnimator,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val owner: SummaryAnimator = this.owner
        val animatedValue: Any? = valueAnimator.animatedValue
        owner.progress = animatedValue as Float
        owner.targetView?.invalidate()
    }
}
