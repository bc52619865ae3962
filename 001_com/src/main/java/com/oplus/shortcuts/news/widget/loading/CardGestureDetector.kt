/*
 * Bundles a card's two lazily built gesture detectors with three listener lists, and fans each
 * dispatched event out to every registered listener. Each detector is created on first read, with
 * a listener object that receives this instance. The lists differ only in which callback they
 * invoke and in the message they log when a listener fails.
 */
package com.oplus.shortcuts.news.widget.loading

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.oplus.shortcuts.common.log.Logger3

/**
 * Holds the gesture detectors of a card and the listener lists for long press,
 * single tap up and touch events.
 */
class CardGestureDetector(context: Context) {
    val singleTapDetector by lazy { GestureDetector(context, TapUpListener(this)) }
    val longPressDetector by lazy { GestureDetector(context, LongPressGestureListener(this)) }
    /**
     * The MotionEvent is ignored, and every listener gets a plain onSingleTapUp call.
     */
    val singleTapUpListenerList = ListenerList<SingleTapUpListener, MotionEvent>({ listener, _ ->
        listener.onSingleTapUp()
    }) { listener, exception ->
        Logger3.e(
            "CardGestureDetector",
            "Error when process single tap up event with $listener, exception is ${exception.message}"
        )
    }
    val longPressListenerList = ListenerList<LongPressListener, MotionEvent>({ listener, _ ->
        listener.onLongPress()
    }) { listener, exception ->
        Logger3.e(
            "CardGestureDetector",
            "Error when process long press event with $listener, exception is ${exception.message}"
        )
    }

    /**
     * Only down, up and cancel actions reach a listener; other actions, such as ACTION_MOVE, match
     * no branch.
     */
    val touchListenerList = ListenerList<TouchListener, MotionEvent>({ listener, ev ->
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> listener.onTouchDown()
            MotionEvent.ACTION_UP -> {
                System.currentTimeMillis()
                listener.onTouchUp()
            }
            MotionEvent.ACTION_CANCEL -> {
                System.currentTimeMillis()
                listener.onTouchCancel()
            }
        }
    }) { listener, exception ->
        Logger3.e(
            "CardGestureDetector",
            "Error when process touch event with $listener, exception is ${exception.message}"
        )
    }

    class ListenerList<T, E>(
        val dispatchForEach: (T, E) -> Unit,
        val onError: (T, Throwable) -> Unit
    ) {
        /**
         * Listeners are called in insertion order. Duplicates are not filtered, so a listener
         * added twice is called twice per event.
         */
        val listeners = ArrayList<T>()

        fun dispatch(event: E) {
            // runCatching wraps each call, so a listener that throws is reported through onError
            // and the loop goes on to the next one.
            listeners.forEach { callback ->
                runCatching { dispatchForEach(callback, event) }
                    .onFailure { err -> onError(callback, err) }
            }
        }
    }

    fun interface SingleTapUpListener {
        fun onSingleTapUp()
    }

    fun interface LongPressListener {
        fun onLongPress()
    }

    interface TouchListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onTouchCancel()
    }
}
