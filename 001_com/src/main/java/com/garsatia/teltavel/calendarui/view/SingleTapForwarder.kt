/*
 * Forwards single-tap-up events to the dispatcher's tap listeners, then returns the base class
 * result, which is false.
 */
package com.garsatia.teltavel.calendarui.view

import android.view.GestureDetector
import android.view.MotionEvent

class SingleTapForwarder(private val dispatcher: GestureDispatcher) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        dispatcher.tapDispatcher.dispatch(e)
        return super.onSingleTapUp(e)
    }
}
