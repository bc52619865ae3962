/*
 * Plays a sweep-light pass on one view by animating a SweepParams phase between 1 and -1 over 1500
 * ms. startSweep stops a running pass first. Each frame then sets the phase on the single lazily
 * built params and applies them to the view. The view is held weakly, so the animator does not
 * keep it alive.
 */
package app.capsule

import android.animation.ValueAnimator
import android.view.View
import app.card.CurveInterpolator
import effect.SweepParams
import java.lang.ref.WeakReference

class SweepAnimator(view: View) : ValueAnimator.AnimatorUpdateListener {

    private val viewRef = WeakReference(view)
    private val sweepParamsHolder = lazy { createSweepParams() }
    private val sweepParams: SweepParams get() = sweepParamsHolder.value
    private var animator: ValueAnimator? = null

    fun startSweep(level: Int, sweepDirection: String) {
        stopCurrentAnimation()
        // 根据 level 与扫光方向决定起止值
        val isReverse = sweepDirection == "start-to-end"
        // Example: level 0 with "start-to-end" runs -1 to 1, and other directions run 1 to -1; any
        // nonzero level swaps these.
        val isLeft = if (level == 0) !isReverse else isReverse
        val startValue = if (isLeft) 1.0f else -1.0f
        val endValue = if (isLeft) -1.0f else 1.0f
        animator = ValueAnimator.ofFloat(startValue, endValue).apply {
            duration = 1500
            interpolator = CurveInterpolator()
            addUpdateListener(this@SweepAnimator)
            start()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        sweepParams.setPhase(value)
        viewRef.get()?.let { view -> sweepParams.applyTo(view) }
    }

    private fun stopCurrentAnimation() {
        animator?.let {
            // Only a running pass is stopped: its listener is detached before cancel, then phase
            // -1 is applied.
            if (it.isRunning) {
                it.removeUpdateListener(this)
                it.cancel()
                applySweep()
            }
        }
    }

    private fun applySweep() {
        sweepParams.setPhase(-1f)
        viewRef.get()?.let {
            sweepParams.applyTo(it)
        }
    }

    companion object {
        private fun createSweepParams(): SweepParams {
            return SweepParams().apply {
                setWidthRatio(2.97f)
                setGradientStop(0.2f)
                setColorStartStop(0.24f)
                setColorEndStop(0.85f)
            }
        }
    }
}
