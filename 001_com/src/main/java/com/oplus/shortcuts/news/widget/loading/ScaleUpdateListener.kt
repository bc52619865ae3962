/*
 * Applies each animated float to both scaleX and scaleY of the owner's view, so the card always
 * scales uniformly.
 */
package com.oplus.shortcuts.news.widget.loading

import android.animation.ValueAnimator

class ScaleUpdateListener(
    private val owner: CardScaleAnimator,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val scaleValue = animation.animatedValue as Float
        owner.view.scaleX = scaleValue
        owner.view.scaleY = scaleValue
    }
}
