/*
 * Animates a card view's scaleX and scaleY together. createAnimator sets the pivot to the measured
 * center and builds a 250 ms ValueAnimator whose updates flow through CardScaleUpdateListener back
 * into view. restore cancels and drops any expand animation, then animates the scale back to 1.
 * expandAnimator and restoreAnimator keep the in-flight animators, so a restore that is already
 * running is left alone instead of being restarted.
 */
package ui.cardscale

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

import app.log.AppLogger

import com.garsatia.teltavel.calendarui.view.ScalableCardView

class CardScaleAnimator(container: ScalableCardView) {

    companion object {
        private const val TAG = "CardScaleAnimator"
        private const val ANIM_DURATION = 250L
        val FAST_OUT_SLOW_IN = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        val DECELERATE_INTERPOLATOR = PathInterpolator(0f, 0f, 0.2f, 1f)
    }

    val view: View = container

    var expandAnimator: ValueAnimator? = null
    var restoreAnimator: ValueAnimator? = null

    fun restore() {

        val ra = restoreAnimator
        if (ra != null && ra.isRunning) {
            AppLogger.d(TAG, "restoreAnim is Running, do not need to start.")
        } else {
            expandAnimator?.cancel()
            expandAnimator = null
            // A view that is not visible snaps straight to scale 1 with no animation, and any
            // earlier restoreAnimator reference is kept.
            if (view.visibility != View.VISIBLE) {
                view.scaleX = 1f
                view.scaleY = 1f
                return
            }
            // Only scaleX is compared. A view already at 1 starts no animator, for example one
            // that went through the invisible path earlier.
            if (view.scaleX != 1f) {
                createAnimator(view.scaleX, 1f, DECELERATE_INTERPOLATOR).also { it.start() }.also { restoreAnimator = it }
            }
        }
    }

    fun createAnimator(
        start: Float, target: Float, interpolator: PathInterpolator
    ): ValueAnimator {
        // scale around the center of the card
        view.pivotX = view.measuredWidth / 2f
        view.pivotY = view.measuredHeight / 2f
        return ValueAnimator.ofFloat(start, target).apply {
            this.duration    = ANIM_DURATION
            this.interpolator = interpolator
            addUpdateListener(CardScaleUpdateListener(this@CardScaleAnimator))
        }
    }
}
