/*
 * Mirrors touches into press feedback: down sets pressed, and up or cancel clears it. It returns
 * false so other handlers still receive every event.
 */
package com.oplus.shortcuts.news.widget

import android.view.MotionEvent
import android.view.View

import animation.FeedbackUtils

internal class FeedbackTouchListener(
    private val feedbackUtils: FeedbackUtils
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Move and other actions, or a null event, leave the press state unchanged.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> feedbackUtils.updatePressState(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> feedbackUtils.updatePressState(false)
        }
        return false
    }
}
