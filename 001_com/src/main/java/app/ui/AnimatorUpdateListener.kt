package app.ui

import android.animation.ValueAnimator

/** Moves a colour strip to its animator's value and redraws its view. */
class AnimatorUpdateListener(private val strip: ColorStripAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        strip.onUpdate(animation.animatedValue as Float)
    }
}
