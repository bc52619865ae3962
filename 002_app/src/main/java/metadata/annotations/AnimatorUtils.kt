/*
 * Builds an AnimatorSet that plays one int ValueAnimator from startAlpha to endAlpha over the
 * given duration. Each frame's value is forwarded to an optional callback. The start and end of
 * the set are reported to optional callbacks, which receive the set itself. The returned set is
 * not started, so the caller must call start.
 */
package metadata.annotations

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.animation.Interpolator

object AnimatorUtils {
    @JvmStatic
    fun createAnimatorSet(
        startAlpha: Int,
        endAlpha: Int,
        duration: Long,
        interpolator: Interpolator,
        updateBgAlpha: ((Int) -> Unit)? = null,
        onStart: ((AnimatorSet) -> Unit)? = null,
        onEnd: ((AnimatorSet) -> Unit)? = null,
    ): AnimatorSet {
        val bgAlphaAnim = ValueAnimator.ofInt(startAlpha, endAlpha)
        bgAlphaAnim.duration = duration
        bgAlphaAnim.interpolator = interpolator
        // ArgbEvaluator interpolates each 8-bit channel separately, so the two ints are treated as
        // packed ARGB colours rather than as plain numbers.
        bgAlphaAnim.setEvaluator(ArgbEvaluator())
        bgAlphaAnim.addUpdateListener { dispatchAnimatedValue(updateBgAlpha, it) }

        val animatorSet = AnimatorSet().apply {
            // This captures the set so that the callbacks receive the AnimatorSet rather than the
            // listener's Animator argument.
            val animatorSetRef1 = this
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onStart?.invoke(animatorSetRef1)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke(animatorSetRef1)
                }

                // A cancelled AnimatorSet still reports onAnimationEnd, so onEnd also runs after
                // cancellation.
                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        animatorSet.playTogether(bgAlphaAnim)
        return animatorSet
    }


    private fun dispatchAnimatedValue(
        updateAlpha: ((Int) -> Unit)?, valueAnimator: ValueAnimator
    ) {
        // The cast holds because ofInt with ArgbEvaluator produces Int values.
        updateAlpha?.invoke(valueAnimator.animatedValue as Int)
    }
}
