/*
 * Fades a view's alpha toward full opacity or a dimmed 0.3 with a ValueAnimator, holding at most
 * one fade-in and one fade-out animator at a time. start picks the direction, cancels the opposite
 * animator, and then either returns the one already held for that direction or builds a new one. A
 * new animator's listener clears its field on end or cancel, which lets the next call build a
 * fresh one. start only returns the animator and does not start it, so the caller must start it.
 * The update lambda reads the view property on each frame, so setView also redirects animators
 * that already exist.
 */
package app.cardanim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import app.interpolator.SmoothInterpolator

internal class CardAlphaAnimator(
    private var view: View
) {
    companion object {
        /**
         * A negative duration passed to start falls back to these defaults: 550 ms to fade out,
         * 600 ms to fade in.
         */
        private const val FADE_OUT_ANIM_DURATION = 550L
        private const val FADE_OUT_ALPHA = 0.3f

        private const val FADE_IN_ANIM_DURATION = 600L
        private const val FADE_IN_ALPHA = 1f
    }

    /**
     * A non-null value means start reuses this animator instead of building another in the same
     * direction.
     */
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null

    private fun createAlphaAnimator(
        startAlpha: Float, endAlpha: Float,
        duration: Long, interpolator: Interpolator?
    ): Animator {
        // Each update writes the animated value straight to the view's alpha; a null interpolator
        // becomes a SmoothInterpolator.
        return ValueAnimator.ofFloat(startAlpha, endAlpha).apply {
            addUpdateListener { animation: ValueAnimator ->
                view.alpha = animation.animatedValue as Float
            }
            this.duration = duration
            this.interpolator = interpolator ?: SmoothInterpolator()
        }
    }

    /**
     * The fade starts from the view's current alpha, so a reversal midway continues from where it
     * stopped; e.g. alpha 0.6 with animDuration -1 fades 0.6 to 1 over 600 ms.
     */
    private fun createFadeInAnimator(animDuration: Long, interpolator: Interpolator?) = createAlphaAnimator(
        startAlpha = view.alpha,
        endAlpha = FADE_IN_ALPHA,
        duration = if (animDuration < 0) FADE_IN_ANIM_DURATION else animDuration,
        interpolator = interpolator
    )

    private fun createFadeOutAnimator(animDuration: Long, interpolator: Interpolator?) = createAlphaAnimator(
        startAlpha = view.alpha,
        endAlpha = FADE_OUT_ALPHA,
        duration = if (animDuration < 0) FADE_OUT_ANIM_DURATION else animDuration,
        interpolator = interpolator
    )

    /**
     * With show true the view fades in to alpha 1; with show false it fades out to 0.3. The
     * interpolator and duration only apply when a new animator is built, not when a held one is
     * returned.
     */
    fun start(show: Boolean, animDuration: Long, interpolator: Interpolator?): Animator {
        return when {
            show -> when {
                showAnimator != null -> {
                    // Cancelling the fade-out first keeps two animators from writing alpha in
                    // opposite directions.
                    hideAnimator?.cancel()
                    showAnimator!!
                }
                else -> {
                    hideAnimator?.cancel()
                    createFadeInAnimator(animDuration, interpolator)
                        .apply {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}
                                override fun onAnimationCancel(animation: Animator) {
                                    showAnimator = null
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    showAnimator = null
                                }

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            // The field is set only after the listener is attached, so its end or
                            // cancel always clears it.
                            showAnimator = this
                        }
                }
            }
            else -> when {
                hideAnimator != null -> {
                    // This mirrors the fade-in branch: the fade-in is cancelled before a held or
                    // new fade-out is returned.
                    showAnimator?.cancel()
                    hideAnimator!!
                }
                else -> {
                    showAnimator?.cancel()
                    createFadeOutAnimator(animDuration, interpolator)
                        .apply {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}
                                override fun onAnimationCancel(animation: Animator) {
                                    hideAnimator = null
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    hideAnimator = null
                                }

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            hideAnimator = this
                        }
                }
            }
        }
    }

    /**
     * The identity check skips the reassignment when the same view is passed again.
     */
    fun setView(view: View) {
        if (this.view == view) return
        this.view = view
    }
}
