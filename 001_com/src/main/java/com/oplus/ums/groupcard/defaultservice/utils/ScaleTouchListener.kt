/*
 * Forwards the target view's touch events to its ScaleTouchBinder's animation methods.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.view.MotionEvent
import android.view.View

class ScaleTouchListener(val owner: ScaleTouchBinder) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                owner.cancelAnimate(event.rawX, event.rawY)
                owner.prepareAnimator(isPressed = true)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                owner.prepareAnimator(isPressed = false)
            }

            else -> {}
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
