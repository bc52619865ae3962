/*
 * Maps a touch action to GestureDispatcher callbacks. DOWN starts a press, UP reports a tap and
 * CANCEL ends the press. Every other action, such as MOVE, triggers nothing.
 */
package ui.cardscale

import android.view.MotionEvent

import com.garsatia.teltavel.calendarui.view.GestureDispatcher

class TouchEventDispatcher(val view: GestureDispatcher) : (GestureDispatcher.GestureCallback, MotionEvent) -> Unit {
    override fun invoke(callback: GestureDispatcher.GestureCallback, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_UP   -> { System.currentTimeMillis(); callback.onTap() }
            MotionEvent.ACTION_DOWN -> { callback.onPressStart() }
            MotionEvent.ACTION_CANCEL -> { System.currentTimeMillis(); callback.onPressEnd() }
        }
    }
}
