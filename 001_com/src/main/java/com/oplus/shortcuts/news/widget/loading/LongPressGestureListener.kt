/*
 * Forwards long presses from an Android GestureDetector to the long-press listener list of a
 * CardGestureDetector.
 */
package com.oplus.shortcuts.news.widget.loading

import android.view.GestureDetector
import android.view.MotionEvent

class LongPressGestureListener(private val detector: CardGestureDetector) :
    GestureDetector.SimpleOnGestureListener() {
    override fun onLongPress(e: MotionEvent) {
        detector.longPressListenerList.dispatch(e)
    }
}
