/*
 * On a long click it clears the pressed feedback state and returns false, leaving the long click
 * unconsumed.
 */
package com.oplus.shortcuts.news.widget

import android.view.View

import animation.FeedbackUtils

internal class FeedbackLongClickListener(
    private val feedbackUtils: FeedbackUtils
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        feedbackUtils.updatePressState(false)
        return false
    }
}
