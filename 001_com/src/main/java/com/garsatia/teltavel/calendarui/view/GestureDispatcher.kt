/*
 * Fans touch events out to listener lists held by three ListenerDispatcher instances, one each for
 * touch, long-press and single-tap callbacks, and lazily builds two detectors from the context and
 * this object. A host view feeds each MotionEvent to touchDispatcher and to gestureDetector. The
 * long-press and tap dispatchers ignore the event and call their listener's single method.
 */
package com.garsatia.teltavel.calendarui.view

import com.oplus.ums.card.configuration.repository.local.proxy.MixedLogSupplier
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import ui.cardscale.LazyInitializer
import ui.cardscale.TouchEventDispatcher

class GestureDispatcher(context: Context) {

    val touchDispatcher =
        ListenerDispatcher<GestureCallback, MotionEvent>(TouchEventDispatcher(this)) { _, err -> }

    val longPressDispatcher =
        ListenerDispatcher<LongPressCallback, MotionEvent>({ listener, _ -> listener.onLongPress() }) { _, err -> }

    val tapDispatcher =
        ListenerDispatcher<SingleTapCallback, MotionEvent>({ listener, _ -> listener.onSingleTap() }) { _, err -> }

    private val scaleDetector = lazy(LazyInitializer(0, context, this))

    /**
     * Built on first access of value; the supplier's result is cast, so anything other than a
     * GestureDetector throws ClassCastException here.
     */
    val gestureDetector = lazy { MixedLogSupplier(1, context, this)() as GestureDetector }

    interface GestureCallback {
        fun onTap()
        fun onPressStart()
        fun onPressEnd()
    }

    fun interface SingleTapCallback {
        fun onSingleTap()
    }

    fun interface LongPressCallback {
        fun onLongPress()
    }

    inner class ListenerDispatcher<T : Any, E : Any>(
        internal val dispatchForEach: (T, E) -> Unit,
        private val onError: (T, Throwable) -> Unit
    ) {

        val listeners = mutableListOf<T>()

        /**
         * Each listener runs inside runCatching, so one that throws does not stop the rest; the
         * error goes to onError, which all three dispatchers here leave empty.
         */
        fun dispatch(event: E) {
            listeners.forEach { listener ->
                runCatching {
                    dispatchForEach(listener, event)
                }.exceptionOrNull()?.let { onError(listener, it) }
            }
        }
    }
}
