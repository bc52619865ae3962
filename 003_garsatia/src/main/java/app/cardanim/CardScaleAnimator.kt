/*
 * Scales a view about its center. zoomOut shrinks it to 0.95 and restoreScale returns it to 1.
 * Each direction keeps its own animator. Starting one cancels the other, and a call whose own
 * animator is already running does nothing. Starts and cancels are posted through
 * ThreadDispatcher.runOnMain, while the animator fields and the early checks run on the calling
 * thread.
 */
package app.cardanim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import app.groupcard.broadcast.ThreadDispatcher
import com.oplus.groupcard.plugin.utils.GCPLog

internal class CardScaleAnimator(
    private val view: View
) {
    companion object {
        /**
         * These are cubic Bezier control points. The restore curve settles faster near its end
         * than the zoom-out curve.
         */
        private val zoomOutInterpolator: Interpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        private val restoreInterpolator: Interpolator = PathInterpolator(0.33f, 0.0f, 0.13f, 1.0f)
    }

    private var zoomOutAnimator: Animator? = null
    private var restoreAnimator: Animator? = null

    /**
     * The measured size is used, so a view that has not been measured yet gets its pivot at the
     * top-left corner.
     */
    private fun setPivotCenter(view: View) {
        view.pivotX = view.measuredWidth / 2.0f
        view.pivotY = view.measuredHeight / 2.0f
    }

    private fun createScaleAnimator(start: Float, end: Float, duration: Long, interpolator: Interpolator?): Animator {
        setPivotCenter(view)
        return ValueAnimator.ofFloat(start, end).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener {
                val scale = it.animatedValue as Float
                view.scaleX = scale
                view.scaleY = scale
            }
        }
    }

    private fun startAnimator(ani: Animator?) {
        ThreadDispatcher.runOnMain { ani?.start() }
    }

    private fun cancelAnimator(animator: Animator?) {
        ThreadDispatcher.runOnMain {
            animator?.cancel()
        }
    }

    private fun cancelRestoreAnimator() {
        // The field is cleared even when the animator is not running, so the next restore builds a
        // new one.
        if (restoreAnimator != null && restoreAnimator!!.isRunning) {
            cancelAnimator(restoreAnimator)
        }
        restoreAnimator = null
    }

    private fun cancelZoomOutAnimator() {
        if (zoomOutAnimator != null && zoomOutAnimator!!.isRunning) {
            cancelAnimator(zoomOutAnimator)
        }
        zoomOutAnimator = null
    }

    fun restoreScale() {
        //cancel zoom out animator
        if (restoreAnimator != null && restoreAnimator!!.isRunning) {
            GCPLog.d("CardScaleAnimator", "restoreAnim is Running, do not need to start.")
            return
        }
        cancelZoomOutAnimator()
        // A view that is not visible snaps straight to scale 1 without animating.
        if (view.visibility != View.VISIBLE) {
            view.scaleX = 1f
            view.scaleY = 1f
            return
        }
        // This is an exact float comparison on scaleX alone. A view already at 1 needs no
        // animation.
        if (view.scaleX == 1f) {
            return
        }
        // The animation starts from the current scale; e.g. a zoom-out interrupted at 0.97
        // restores from 0.97 to 1 over 250 ms.
        restoreAnimator = createScaleAnimator(view.scaleX, 1f, 250L, restoreInterpolator).also { startAnimator(it) }
    }

    fun zoomOut() {
        if (zoomOutAnimator != null && zoomOutAnimator!!.isRunning) {
            GCPLog.d("CardScaleAnimator", "zoomOutAnim is Running, do not need to start.")
            return
        }
        cancelRestoreAnimator()
        // An exact match with the target scale skips the animation. Any other value animates from
        // the current scale to 0.95 over 250 ms.
        if (view.scaleX == 0.95f) {
            return
        }
        zoomOutAnimator =
            createScaleAnimator(view.scaleX, 0.95f, 250L, zoomOutInterpolator).also { startAnimator(it) }
    }
}
