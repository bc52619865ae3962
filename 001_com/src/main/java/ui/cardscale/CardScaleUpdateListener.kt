/*
 * Writes each animated float to both scale axes of the owner's view, so X and Y always move in
 * step.
 */
package ui.cardscale

import android.animation.ValueAnimator

class CardScaleUpdateListener(val owner: CardScaleAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val s = animation.animatedValue as Float
        owner.view.scaleX = s
        owner.view.scaleY = s
    }
}
