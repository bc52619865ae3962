/*
 * Gives a view a press-to-shrink effect: touches on touchTarget drive scale animators held by a
 * ViewAnimState built on animationTarget, with the pressed scale set to 0.95. ScaleTouchListener
 * calls cancelAnimate and then prepareAnimator(true) on down, and prepareAnimator(false) on up or
 * cancel.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.annotation.SuppressLint
import android.view.View
import animation.ViewAnimState

/**
 * @param touchTarget  设置触摸监听的view
 * @param animationTarget 需要进行动画的view
 */
@SuppressLint("ClickableViewAccessibility")
class ScaleTouchBinder(
    touchTarget: View,
    animationTarget: View,
) {
    private val scaleHelper = ViewAnimState(animationTarget).apply {
        this?.pressedScale = 0.95f
    }

    init {
        touchTarget.setOnTouchListener(ScaleTouchListener(owner = this))
    }

    /**
     * Pauses the animator of the opposite direction if it is running, records the target's current
     * scale, then starts the press or release animator. Example: releasing at scale 1.0 starts
     * nothing, while releasing at 0.97 starts the release animator.
     */
    internal fun prepareAnimator(isPressed: Boolean) {
        this.scaleHelper?.let { state ->
            if (!state.enabled) return@let
            if (isPressed) {
                if (state.releaseAnimator.isRunning) state.releaseAnimator.pause()
            } else {
                if (state.pressAnimator.isRunning) state.pressAnimator.pause()
            }

            val target = state.target
            state.currentScaleX = target.scaleX
            state.currentScaleY = target.scaleY
            // Only animate when the view is not already at the scale this gesture leads to
            val endScale = if (isPressed) state.pressedScale else 1.0f
            if (state.currentScaleX != endScale || state.currentScaleY != endScale) {
                if (isPressed) state.pressAnimator.start() else state.releaseAnimator.start()
            }
        }
    }

    internal fun cancelAnimate(
        xPosInScreen: Float,
        yPosInScreen: Float,
    ) {
        this.scaleHelper?.let { state ->
            if (state.cancelAnimator.isRunning) state.cancelAnimator.pause()
        }
    }
}
