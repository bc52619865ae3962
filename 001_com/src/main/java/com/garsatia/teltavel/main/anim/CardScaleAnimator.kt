/*
 * Animates a card view's scaleX and scaleY together around its center. createScaleAnimator builds
 * a float animator whose frames go through ScaleUpdateListener, and restoreScale uses it to bring
 * the scale back to 1.
 */
package com.garsatia.teltavel.main.anim

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.garsatia.teltavel.main.card.ScalableCardView
import app.log.AppLogger

class CardScaleAnimator(view: ScalableCardView) {

    companion object {
        val FAST_OUT_SLOW_IN = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
        val DECELERATE = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
    }

    val view: View = view

    var scaleAnimator: ValueAnimator? = null
    var restoreAnimator: ValueAnimator? = null

    fun createScaleAnimator(
        from: Float, to: Float, duration: Long, interpolator: PathInterpolator
    ): ValueAnimator {
        // The pivot comes from the measured size, so the view must be measured for the scaling to
        // be centered.
        view.pivotX = view.measuredWidth / 2f
        view.pivotY = view.measuredHeight / 2f
        return ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(ScaleUpdateListener(this@CardScaleAnimator))
        }
    }

    fun restoreScale() {
        // A restore that is already running is left to finish and is not restarted.
        if (restoreAnimator?.isRunning == true) {
            AppLogger.d("CardScaleAnimator", "restoreAnim is Running, do not need to start.")
            return
        }
        // The forward scale animation is cancelled first, so its updates cannot fight the restore.
        scaleAnimator?.cancel()
        scaleAnimator = null
        // A hidden or gone view jumps straight to scale 1 without animating.
        if (view.visibility != View.VISIBLE) {
            view.scaleX = 1f; view.scaleY = 1f
            return
        }
        if (view.scaleX == 1f) return

        // The restore starts from the current scale, for example 0.9, and eases to 1 over 400 ms.
        val anim = createScaleAnimator(view.scaleX, 1f, 400, DECELERATE)
        anim.start()
        restoreAnimator = anim
    }
}
