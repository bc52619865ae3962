/*
 * Turns a finger lift on the list into a root click. Returning false leaves the event unconsumed,
 * so the list still scrolls.
 */
package usage.duration.day

import android.view.MotionEvent
import android.view.View

class TouchClickListener(val view: UsageDayView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            view.binding.root.performClick()
        }
        return false
    }
}
