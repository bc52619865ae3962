/*
 * Implements AnimatableView2 for a single target. Each IN or OUT AnimAction becomes a
 * ValueAnimator that moves a shared fraction toward startAlpha (in) or endAlpha (out). fraction
 * begins at endAlpha and every animation frame rewrites it, so each new animator starts wherever
 * the last one stopped. Lifecycle events go to optional callbacks along with the direction flag,
 * and update events carry the new fraction. createAnimators only builds the animators, and whoever
 * receives the list runs them.
 */
package app.cardanim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.Interpolator
import app.interpolator.SmoothInterpolator
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction

open class CardFadeAnimatorProvider(
    private val target: AnimAction.Target,
    private val startAlpha: Float = 1f,
    private val endAlpha: Float = 0f
) : AnimatableView2 {

    companion object {
        private const val TAG = "CardFadeAnimatorProvider"
    }

    private var updateCallback: ((fraction: Float) -> Unit)? = null
    private var startCallback: ((isAnimIn: Boolean) -> Unit)? = null
    private var endCallback: ((isAnimIn: Boolean) -> Unit)? = null
    private var cancelCallback: ((isAnimIn: Boolean) -> Unit)? = null

    /**
     * isApplicableTo returns false whenever this is cleared.
     */
    private var enabled = true

    /**
     * Only the update listener writes this value, so it always holds the latest animated value.
     */
    var fraction: Float = endAlpha
        private set

    private fun createDefaultInterpolator(): SmoothInterpolator = SmoothInterpolator()

    /**
     * The animator starts from the current fraction. For example, with fraction 0.4 and the
     * default alphas, an in animation runs from 0.4 to 1.
     */
    private fun createAnimator(animIn: Boolean, duration: Long, interpolator: Interpolator?): ValueAnimator {
        val result = if (animIn) {
                GCPLog.d(TAG, "anim $fraction to $startAlpha")
                ValueAnimator.ofFloat(fraction, startAlpha)
            } else {
                GCPLog.d(TAG, "anim $fraction to $endAlpha")
                ValueAnimator.ofFloat(fraction, endAlpha)
            }
        return result.apply {
            this.duration = duration
            this.interpolator = interpolator ?: createDefaultInterpolator()
            // The fraction is stored before the callback runs, so a callback that reads fraction
            // sees the new value.
            addUpdateListener { animation ->
                val fraction = animation.animatedValue as Float
                this@CardFadeAnimatorProvider.fraction = fraction
                updateCallback?.invoke(fraction)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    GCPLog.d(TAG, "createAnimator,anim onStart,fraction: $fraction")
                    startCallback?.invoke(animIn)
                }

                override fun onAnimationCancel(animation: Animator) {
                    GCPLog.d(TAG, "createAnimator,anim onCancel,fraction: $fraction")
                    cancelCallback?.invoke(animIn)
                }

                override fun onAnimationEnd(animation: Animator) {
                    GCPLog.d(TAG, "createAnimator,anim onEnd,fraction: $fraction")
                    endCallback?.invoke(animIn)
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * The list holds at most one animator. It is empty when the fraction already sits at the
     * target, or when the action is neither IN nor OUT. A negative duration falls back to 250 ms
     * for IN and 550 ms for OUT.
     */
    override fun createAnimators(action: AnimAction): List<Animator> {
        val result: MutableList<Animator> = arrayListOf()
        when (action.action) {
            AnimAction.Action.IN -> {
                val duration = if (action.duration < 0) {
                    250L
                } else {
                    action.duration
                }
                GCPLog.d(
                    TAG,
                    "create animator for $action with parameters " +
                        "(animIn = true, duration = $duration, interpolator = ${action.interpolator})"
                )
                // startAlpha is treated as the upper bound: with the defaults, an IN at fraction 1
                // builds nothing.
                if (fraction < startAlpha) {
                    result.add(createAnimator(true, duration, action.interpolator))
                }
            }
            AnimAction.Action.OUT -> {
                val duration = if (action.duration < 0) {
                    550L
                } else {
                    action.duration
                }
                GCPLog.d(
                    TAG,
                    "create animator for $action with parameters " +
                        "(animIn = false, duration = $duration, interpolator = ${action.interpolator})"
                )
                // With the defaults, an OUT at fraction 0 builds nothing.
                if (fraction > endAlpha) {
                    result.add(createAnimator(false, duration, action.interpolator))
                }
            }
            else -> { /*ignore*/
            }
        }

        return result
    }

    /**
     * An action applies only when this provider is enabled and the action's target matches the one
     * given at construction.
     */
    override fun isApplicableTo(action: AnimAction): Boolean = enabled && action.target == target

    /**
     * Every parameter defaults to null, so calling this with no arguments clears all four
     * callbacks.
     */
    fun setAnimationCallback(
        updateCallback: ((fraction: Float) -> Unit)? = null,
        startCallback: ((isAnimIn: Boolean) -> Unit)? = null,
        endCallback: ((isAnimIn: Boolean) -> Unit)? = null,
        cancelCallback: ((isAnimIn: Boolean) -> Unit)? = null,
    ) {
        this.updateCallback = updateCallback
        this.endCallback = endCallback
        this.startCallback = startCallback
        this.cancelCallback = cancelCallback
    }
}
