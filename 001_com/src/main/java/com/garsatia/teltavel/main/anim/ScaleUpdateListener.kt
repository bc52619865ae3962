/*
 * Copies each frame's animated float into both scaleX and scaleY of the animator's view, so the
 * two axes stay equal.
 */
package com.garsatia.teltavel.main.anim

import android.animation.ValueAnimator

class ScaleUpdateListener(
    val cardAnimator: CardScaleAnimator
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        cardAnimator.run {
            // The cast requires a float animator, such as one made by ValueAnimator.ofFloat.
            val scale = animation.animatedValue as Float
            view.scaleX = scale
            view.scaleY = scale
        }
    }
}
