package app.carousel.snap

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import animation.CurveInterpolator

/**
 * Utility object for various entry, exit, scale, fade, and slide animations
 * applied to carousel items.
 */
object CarouselAnimations {

    /**
     * Enter animation for when the CoverView is shown.
     */
    fun createEnterAnimators(view: View, maxVerticalOffset: Float, startDelay: Long): List<AnimatorSet> {
        // Initial state
        view.apply {
            alpha = 0f
            // Starts the view one full offset above its rest position, and nothing here animates
            // it back down.
            translationY = -maxVerticalOffset
            scaleX = 1f
            scaleY = 1f
        }

        // Scaling starts at 0.8 even though the view was just set to 1, so the first frame jumps
        // once the delay passes.
        return listOf(
            createScaleAnimator(view, 0.8f, 1f, startDelay, 600L), // Start smaller, scale up
            createAlphaAnimator(view, 0f, 1f, startDelay, 600L)    // Fade in
        )
    }

    /**
     * Creates an alpha animation for a view.
     */
    fun createAlphaAnimator(
        view: View,
        fromAlpha: Float,
        toAlpha: Float,
        startDelay: Long = 0L,
        duration: Long
    ): AnimatorSet {
        return AnimatorSet().apply {
            this.duration = duration
            // Alpha and scale share this curve; translation uses a different one, so mixing them
            // in one list gives differing motion.
            interpolator = CurveInterpolator(0.60, 0.16)
            this.startDelay = startDelay
            playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha))
        }
    }

    /**
     * Creates a scale animation for a view.
     */
    fun createScaleAnimator(
        view: View,
        fromScale: Float,
        toScale: Float,
        startDelay: Long = 0L,
        duration: Long
    ): AnimatorSet {
        return AnimatorSet().apply {
            this.duration = duration
            interpolator = CurveInterpolator(0.60, 0.16)
            this.startDelay = startDelay
            playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale)
            )
        }
    }

    /**
     * Creates a translationY animation for a view.
     */
    fun createTranslationYAnimator(
        view: View,
        fromY: Float,
        toY: Float,
        startDelay: Long = 0L,
        duration: Long
    ): AnimatorSet {
        return AnimatorSet().apply {
            this.duration = duration
            interpolator = CurveInterpolator(0.80, 0.16)
            this.startDelay = startDelay
            playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY))
        }
    }

    /**
     * Exit animation for when the CoverView is hidden.
     */
    fun createExitAnimators(view: View): List<AnimatorSet> {
        return listOf(
            createScaleAnimator(view, 1f, 0.8f, 0L, 400L),  // Shrink
            createAlphaAnimator(view, 1f, 0f, duration = 400L)      // Fade out
        )
    }

    /**
     * Scales the view down to 0.9 and translates it from 0 to yOffset.
     */
    fun createCollapseAnimators(view: View, yOffset: Float): List<AnimatorSet> {
        return listOf(
            createScaleAnimator(view, 1f, 0.9f, duration = 600L),
            createTranslationYAnimator(view, 0f, yOffset, duration = 800L) // Move by yOffset
        )
    }

    /**
     * Slide-in entry animation with scale.
     */
    fun createSlideInAnimators(view: View, yOffset: Float, delay: Long = 0L): List<AnimatorSet> {
        return listOf(
            createScaleAnimator(view, 0.9f, 1f, delay, 600L),                // Scale in
            createTranslationYAnimator(view, -2 * yOffset, -yOffset, delay, 800L) // Slide from -2 * yOffset to -yOffset
        )
    }

    /**
     * Slide animation with scale, moving from 0 to -yOffset.
     */
    fun createSlideOutAnimators(view: View, yOffset: Float, delay: Long = 0L): List<AnimatorSet> {
        return listOf(
            createScaleAnimator(view, 0.9f, 1f, delay, 600L),          // Scale up
            createTranslationYAnimator(view, 0f, -yOffset, delay, 800L) // Slide to -yOffset
        )
    }

    /**
     * Combined scale-down and slide animation.
     */
    fun createScaleDownSlideAnimators(view: View, yOffset: Float): List<AnimatorSet> {
        return listOf(
            createScaleAnimator(view, 1f, 0.9f, 0L, 600L),                   // Scale down
            createTranslationYAnimator(view, 0f, -yOffset, duration = 800L)  // Slide to -yOffset
        )
    }
}
