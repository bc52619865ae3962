/*
 * Forwards the final state of a toggle's Lottie animation to a callback and logs the resource name
 * when the animation starts.
 */
package com.oplus.ule.lite.customview

import android.animation.Animator
import app.card.Logger2
import com.airbnb.lottie.LottieAnimationView

internal class ToggleAnimationListener(
        oldState: Boolean,
        index: Int,
        private val lottieRes: String,
        private val lottieView: LottieAnimationView,
        private val callback: (Boolean) -> Unit) : UIFirstToggleButton.BaseAnimationListener(oldState, index) {


    override fun onAnimationFinished(newState: Boolean, isCancel: Boolean) {
        // The listener removes itself on both finish and cancel, and only a finish that was not
        // cancelled passes newState to the callback.
        lottieView.removeAnimatorListener(this)
        if (isCancel) {
            return
        }
        callback(newState)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        Logger2.debugWithTag("UIFirstToggleButton", {
            "onAnimationStart lottie res:$lottieRes"
        }, "UIFirstToggleButton")
    }

}
