/*
 * Card view that feeds every touch to a GestureDispatcher whose callbacks drive a
 * CardScaleAnimator, shrinking the card on tap and calling restore on press start, press end and
 * long press. Listeners are added on attach and cleared on detach. When scalable is false, events
 * are not fed and nothing is registered.
 */
package com.garsatia.teltavel.calendarui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ui.cardscale.CardScaleAnimator
import com.garberex.appcompat.cardview.COUICardView
import app.log.AppLogger

class ScalableCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    COUICardView(context, attrs, DEFAULT_FLAG) {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private val gestureDetector by lazy { GestureDispatcher(context) }

    var scalable = true

    private val scaleAnim by lazy { CardScaleAnimator(this) }

    /**
     * Listeners see the event before the gesture detector, and super always runs, so normal touch
     * and click handling happens whether or not scalable is set.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (scalable) {
            ev?.run { gestureDetector.touchDispatcher.dispatch(this) }
            ev?.run { gestureDetector.gestureDetector.value.onTouchEvent(this) }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // scalable is read only at attach time, so changing it later has no effect on listeners
        // until the next attach or detach.
        if (!scalable) return
        val touchListener = object : GestureDispatcher.GestureCallback {

            override fun onPressStart() {
                scaleAnim.restore()
            }

            override fun onPressEnd() {
                scaleAnim.restore()
            }

            override fun onTap() {
                scaleAnim.run {
                    if (expandAnimator?.isRunning == true) {
                        AppLogger.d(
                            "CardScaleAnimator",
                            "zoomOutAnim is Running, do not need to start."
                        )
                        return
                    }
                    restoreAnimator?.cancel()
                    restoreAnimator = null
                    // Example: scaleX 1.0 animates from 1.0 to 0.96; a card already at 0.96 starts
                    // nothing.
                    if (view.scaleX != 0.96f) {
                        expandAnimator = createAnimator(
                            view.scaleX,
                            0.96f,
                            CardScaleAnimator.FAST_OUT_SLOW_IN
                        ).also { it.start() }
                    }
                }
            }
        }
        // The listener is a new object on each attach, so this identity-based check only stops the
        // same instance being added twice; clearing the lists on detach is what keeps listeners
        // from piling up.
        if (!gestureDetector.touchDispatcher
                .listeners.contains(touchListener)
        ) {
            gestureDetector.touchDispatcher
                .listeners.add(touchListener)
        }

        val longPressListener = GestureDispatcher.LongPressCallback { scaleAnim.restore() }
        if (!(gestureDetector.longPressDispatcher
                .listeners).contains(longPressListener)
        ) {
            gestureDetector.longPressDispatcher
                .listeners.add(longPressListener)
        }
    }

    init {
        // Being clickable makes the view consume ACTION_DOWN, so it keeps receiving the rest of
        // each gesture.
        isClickable = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (scalable) {
            gestureDetector.longPressDispatcher
                .listeners.clear()
            gestureDetector.touchDispatcher
                .listeners.clear()
        }
    }

}
