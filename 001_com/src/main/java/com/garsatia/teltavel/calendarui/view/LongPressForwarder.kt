/*
 * Forwards GestureDetector long presses to the dispatcher's long-press listeners, passing the
 * event along unchanged.
 */
package com.garsatia.teltavel.calendarui.view

import android.view.GestureDetector
import android.view.MotionEvent

class LongPressForwarder(private val dispatcher: GestureDispatcher) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onLongPress(e: MotionEvent) {
        dispatcher.longPressDispatcher.dispatch(e)
    }
}
