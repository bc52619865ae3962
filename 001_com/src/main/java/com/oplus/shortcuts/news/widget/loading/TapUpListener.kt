/*
 * Forwards single-tap-up events to the CardGestureDetector's tap listener list, then returns
 * SimpleOnGestureListener's default result.
 */
package com.oplus.shortcuts.news.widget.loading

import android.view.GestureDetector
import android.view.MotionEvent

class TapUpListener(private val detector: CardGestureDetector) :
    GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        detector.singleTapUpListenerList.dispatch(e)
        return super.onSingleTapUp(e)
    }
}
