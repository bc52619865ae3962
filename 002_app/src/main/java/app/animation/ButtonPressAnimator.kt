/*
 * Animates one button's press and release while remembering the last scale and alpha it reached.
 * This lets a release continue from wherever the press stopped. Each createAnimator call replaces
 * the stored animator and returns it unstarted. Its listener writes the clamped scale and the
 * alpha to the view on every frame.
 */
package app.animation

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import app.animation.interpolator.DecelerateInterpolator2
import app.animation.interpolator.ReleaseInterpolator
import app.card.Logger2

class ButtonPressAnimator(private val buttonView: View) {
    private var animator: ValueAnimator? = null
    /**
     * Both values are updated on every frame and become the starting point of the next release.
     * alphaValue starts at 0, so a release before any press fades the button in from 0 to 1.
     */
    private var scaleValue = 1.0f
    private var alphaValue = 0f

    fun createAnimator(press: Boolean): ValueAnimator? {
        Logger2.log("ButtonPressAnimation") { " getButtonPressAnimator: $press" }
        val duration: Long
        if (press) {
            duration = 200L
        } else {
            duration = 340L
        }
        // A press moves scale from 1.0 to 0.92 and keeps alpha at 1.0. A release moves scale from
        // the last value to 1.0; for example a press stopped at 0.96 releases from 0.96 to 1.0.
        animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                "scaleHolder",
                if (press) 1.0f else scaleValue,
                if (press) 0.92f else 1.0f
            ), PropertyValuesHolder.ofFloat(
                "alphaHolder",
                if (press) 1.0f else alphaValue, 1.0f
            )
        )
        animator?.interpolator = if (press) pressInterpolator else releaseInterpolator
        animator?.duration = duration
        animator?.addUpdateListener { animation ->
            this@ButtonPressAnimator.scaleValue =
                animation.getAnimatedValue("scaleHolder") as Float
            this@ButtonPressAnimator.alphaValue =
                animation.getAnimatedValue("alphaHolder") as Float
            buttonView.setAlpha(this@ButtonPressAnimator.alphaValue)
            // Clamps the scale to 0.92..1.0, the same range as ButtonAnimations.applyScale.
            val scale = Math.max(0.92f.toDouble(), Math.min(1.0, scaleValue.toDouble()))
                .toFloat()
            buttonView.scaleX = scale
            buttonView.scaleY = scale
            buttonView.invalidate()
        }
        return animator
    }

    companion object {
        private val pressInterpolator: PathInterpolator = DecelerateInterpolator2()
        private val releaseInterpolator: PathInterpolator = ReleaseInterpolator()
    }
}
