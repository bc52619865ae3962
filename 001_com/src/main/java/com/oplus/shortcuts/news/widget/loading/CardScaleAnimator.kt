/*
 * Gives a card view a press scale effect. zoomOut shrinks it to 0.96 over 250 ms, and restoreScale
 * brings it back to 1 over 400 ms. Each animator is kept in a field so that either call first
 * cancels the other. A call made while its own animator is still running is ignored. Both
 * animators are built by createScaleAnimator, which adds a ScaleUpdateListener that writes the
 * animated value to scaleX and scaleY.
 */
package com.oplus.shortcuts.news.widget.loading

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.animation.PathInterpolator

class CardScaleAnimator(private val scalableView: ScalableCardView) {
    private companion object {
        /**
         * The standard curve is used for the zoom-out. The decelerate curve below is used for the
         * restore.
         */
        val standardInterpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1f)
        val decelerateInterpolator = PathInterpolator(0.0f, 0.0f, 0.2f, 1f)
        const val TAG = "CardScaleAnimator"
    }

    private var zoomOutAnimator: ValueAnimator? = null
    private var restoreAnimator: ValueAnimator? = null

    val view: View
        get() = scalableView

    private fun createScaleAnimator(
        from: Float,
        to: Float,
        duration: Long,
        interpolator: PathInterpolator
    ): ValueAnimator {
        val v = scalableView

        // The pivot is taken from the measured size each time an animator is built, so the card
        // scales about its current centre.
        v.pivotX = (v.measuredWidth / 2f)
        v.pivotY = (v.measuredHeight / 2f)

        return ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener(ScaleUpdateListener(this@CardScaleAnimator))
        }
    }

    fun zoomOut() {
        val za = zoomOutAnimator
        if (za != null && za.isRunning) {
            Log.d(TAG, "zoomOutAnim is Running, do not need to start.")
            return
        }

        restoreAnimator?.cancel()
        restoreAnimator = null

        val v = scalableView
        // This compares floats exactly. If the card is already at 0.96, no animator is created and
        // zoomOutAnimator stays null.
        if (v.scaleX != 0.96f) {
            zoomOutAnimator =
                createScaleAnimator(v.scaleX, 0.96f, 250L, standardInterpolator).apply {
                    start()
                }
        }
    }

    fun restoreScale() {
        val ra = restoreAnimator
        if (ra != null && ra.isRunning) {
            Log.d(TAG, "restoreAnim is Running, do not need to start.")
            return
        } else {
            zoomOutAnimator?.cancel()
        }

        zoomOutAnimator = null

        val v = scalableView

        val newScale: Float
        val newDuration: Long

        // A card that is not visible is set straight to scale 1, with no animator.
        if (v.visibility != View.VISIBLE) {
            v.scaleX = 1f
            v.scaleY = 1f
            return
        } else {
            if (v.scaleX == 1f) {
                return
            }

            newScale = 1f
            newDuration = 400L
        }

        restoreAnimator =
            createScaleAnimator(v.scaleX, newScale, newDuration, decelerateInterpolator).apply {
                restoreAnimator = this
                start()
            }
    }
}
