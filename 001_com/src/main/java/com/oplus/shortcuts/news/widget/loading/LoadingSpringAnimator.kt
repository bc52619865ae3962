/*
 * Pairs a spring on the target's translationY, which settles at 0, with a 400 ms alpha fade from 0
 * to 1, and exposes both through a host interface. setCallbacks registers this object only on the
 * alpha animator, so the progress and end callbacks follow the fade, not the spring. stop cancels
 * both animations and snaps the view to alpha 1 and translation 0. It also removes the listeners
 * and clears the callbacks. setProgress sets the spring's start value, and nothing in this class
 * starts either animation.
 */
package com.oplus.shortcuts.news.widget.loading

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import physics.DynamicAnimation2
import physics.SpringAnimation
import physics.SpringConfig
import app.layout.AnimInterpolator

internal class LoadingSpringAnimator(
    private val target: View,
    translateBounce: Float = 0.3f,
    translateResponse: Float = 0.7f,
    alphaDelay: Long = 50
) : AnimatorListenerAdapter(), GradientAnimationHost {
    private var endCallback: ((View) -> Unit)? = null
    private var updateCallback: ((Float) -> Unit)? = null

    private val translateAnimation: SpringAnimation by lazy {
        val successCardTranslateYWrapper = DynamicAnimation2.TRANSLATION_Y
        val springConfig = SpringConfig()
        // The bounce and response arguments feed the spring's damping ratio and response.
        springConfig.dampingRatio = translateBounce
        springConfig.response = translateResponse
        SpringAnimation(target, successCardTranslateYWrapper).apply {
            // The final position is written to the config before setSpring applies it, so the
            // spring comes to rest at translation 0.
            springConfig.finalPosition = 0f
            setSpring(springConfig)
            setStartValue(0F)
            setMinimumVisibleChange(0.0001f)
        }
    }

    private val alphaAnim: ObjectAnimator by lazy {
        val alphaAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f).apply {
                startDelay = alphaDelay
                duration = 400L
                interpolator = AnimInterpolator()
            }

        alphaAnim
    }

    override fun getAnimationState(): SpringAnimation {
        return translateAnimation
    }

    override fun getTargetView(): View {
        return target
    }

    override fun getAnimator(): ObjectAnimator {
        return alphaAnim
    }

    override fun stop() {
        getAnimationState().cancel()
        getAnimator().cancel()

        target.alpha = 1f
        target.translationY = 0f

        getAnimator().removeUpdateListener(this)
        getAnimator().removeListener(this)

        endCallback = null
        updateCallback = null
    }

    override fun setProgress(progress: Float) {
        getAnimationState().setStartValue(progress)
    }

    override fun setCallbacks(onEnd: ((View) -> Unit)?, onProgress: ((Float) -> Unit)?) {
        endCallback = onEnd
        updateCallback = onProgress
        // stop removes these listeners, so after stop a later setCallbacks has to attach them
        // again.
        getAnimator().addUpdateListener(this)
        getAnimator().addListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        target.alpha = 1f
        target.translationY = 0f
        endCallback?.invoke(target)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The safe cast falls back to 0 when the animated value is not a Float.
        val animatedValue = animation.animatedValue as? Float ?: 0f
        updateCallback?.invoke(animatedValue)
    }

}
