/*
 * Builds Android animators for button press feedback, show and hide transitions, colour blends and
 * plain float tweens, and returns each one unstarted for the caller to start. Press and release
 * share one private builder. It animates a single named float holder between 1.0 and 0.92, and on
 * each frame it clamps the value and copies it to the view's scaleX and scaleY. showAnimator,
 * hideAnimator and scaleOut move scale and alpha together through the shared spring interpolator.
 * The fade helpers delegate to animateFloatProperty.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import app.animation.interpolator.DecelerateInterpolator2
import app.animation.interpolator.ReleaseInterpolator
import app.animation.interpolator.SpringInterpolator
import app.card.Logger2

object ButtonAnimations {

    /**
     * One instance of each interpolator is reused by every press or release animator built here,
     * not allocated per call.
     */
    private val pressInterpolator: PathInterpolator = DecelerateInterpolator2()
    private val releaseInterpolator: PathInterpolator = ReleaseInterpolator()

    /**
     * Shared by showAnimator, hideAnimator and scaleOut, so all three follow the same timing
     * curve.
     */
    private val springInterpolator = SpringInterpolator(0.8, 0.0, 0.0, 700.0f)


    @JvmStatic
    fun createPressAnimator(view: View): ValueAnimator {
        return createButtonAnimator(view, true)
    }

    @JvmStatic
    private fun createButtonAnimator(view: View, press: Boolean): ValueAnimator {
        Logger2.log("ButtonPressAnimation") { " getButtonPressAnimator: $press" }
        // A press runs for 200 ms and a release for 340 ms.
        val duration = if (press) {
            200L
        } else {
            340L
        }
        // This is a ValueAnimator, not an ObjectAnimator, so "scaleHolder" need not name a view
        // property; it is only the key applyScale uses to read the value. A release always starts
        // at 0.92, not at the scale a press reached, so releasing mid-press first jumps the view
        // to 0.92.
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                "scaleHolder",
                if (press) 1.0f else 0.92f,
                if (press) 0.92f else 1.0f
            )
        )
        animator.interpolator = if (press) pressInterpolator else releaseInterpolator
        animator.duration = duration
        // The listener captures the view, so each frame writes straight to it for as long as the
        // animator runs.
        animator.addUpdateListener { animation -> applyScale(view, animation) }
        return animator
    }

    private fun applyScale(view: View, animation: ValueAnimator) {
        val scaleValue = (animation.getAnimatedValue("scaleHolder") as Float)
        // Keeps the scale within 0.92..1.0 even if the interpolated value leaves that range; for
        // example 0.9 becomes 0.92 and 1.03 becomes 1.0.
        val scale = scaleValue.coerceIn(0.92f, 1.0f)
        view.scaleX = scale
        view.scaleY = scale

        view.invalidate()
    }

    @JvmStatic
    fun createReleaseAnimator(view: View): ValueAnimator {
        return createButtonAnimator(view, false)
    }

    @JvmStatic
    fun showAnimator(view: View, duration: Long = 400L): Animator {
        // The view grows from 0.3 to full size while fading in from 0 to 1 alpha; hideAnimator
        // runs the same ranges in reverse.
        return playScaleAndAlpha(view, 0.3f, 1f, 0f, 1f, duration)
    }

    @JvmStatic
    fun hideAnimator(view: View, duration: Long = 400L): Animator {
        return playScaleAndAlpha(view, 1f, 0.3f, 1f, 0f, duration)
    }

    /** Shrinks and fades a view out in one animator, as [hideAnimator] does with a set. */
    @JvmStatic
    fun scaleOut(view: View, duration: Long = 400L): ObjectAnimator {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.3f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.3f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        )
        animator.duration = duration
        animator.interpolator = springInterpolator
        return animator
    }

    @JvmStatic
    private fun playScaleAndAlpha(
        view: View,
        scaleStart: Float,
        scaleEnd: Float,
        alphaStart: Float,
        alphaEnd: Float,
        duration: Long
    ): Animator {
        val animator = AnimatorSet()
        // Setting duration and interpolator on the AnimatorSet applies them to all three child
        // animators, so scale and alpha finish together.
        animator.duration = duration
        animator.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", scaleStart, scaleEnd),
            ObjectAnimator.ofFloat(view, "scaleY", scaleStart, scaleEnd),
            ObjectAnimator.ofFloat(view, "alpha", alphaStart, alphaEnd)
        )
        animator.interpolator = springInterpolator
        return animator;


    }

    @JvmStatic
    fun createColorAnimator(
        fromColor: Int,
        toColor: Int,
        interpolator: Interpolator
    ): ValueAnimator {
        // ofInt combined with ArgbEvaluator blends each colour channel separately rather than
        // interpolating the packed integer. The duration is fixed at 300 ms.
        val animator = ValueAnimator.ofInt(fromColor, toColor)
        animator.duration = 300
        animator.interpolator = interpolator
        animator.setEvaluator(ArgbEvaluator())
        // The colour only reaches the screen if the caller reads animatedValue in a listener of
        // its own.
        animator.addUpdateListener { animation ->
            // do nothing
        }
        return animator
    }


    @JvmStatic
    fun fadeInAlpha(
        view: View,
        fromAlpha: Float = 0f,
        duration: Long = 300L
    ): ObjectAnimator {
        return animateFloatProperty(
            obj = view,
            propertyName = "alpha",
            from = fromAlpha,
            to = 1f,
            duration = duration
        )
    }

    @JvmStatic
    fun fadeOutAlpha(
        view: View,
        fromAlpha: Float = 1f,
        duration: Long = 300L
    ): ObjectAnimator {
        return animateFloatProperty(
            obj = view,
            propertyName = "alpha",
            from = fromAlpha,
            to = 0f,
            duration = duration
        )
    }


    @JvmStatic
    fun animateFloatProperty(
        obj: Any,
        propertyName: String,
        from: Float,
        to: Float,
        duration: Long = 300L,
        interpolator: PathInterpolator = DecelerateInterpolator2(),
    ): ObjectAnimator {
        // ObjectAnimator finds the setter for propertyName on obj by reflection, so obj must
        // expose a matching float setter, as View does for "alpha". The default interpolator is a
        // new instance on each call, unlike the shared fields above.
        val animator = ObjectAnimator.ofFloat(obj, propertyName, from, to)
        animator.duration = duration
        animator.interpolator = interpolator
        return animator
    }

    @JvmStatic
    fun createFloatAnimator(
        startFlow: Float,
        endFlow: Float,
        duration: Long = 300L,
        interpolator: PathInterpolator = DecelerateInterpolator2(),
    ): ValueAnimator {
        // There is no target object, so the caller must add an update listener to use the values.
        val animator = ValueAnimator.ofFloat(startFlow, endFlow)
        animator.duration = duration
        animator.interpolator = interpolator
        return animator
    }
}
