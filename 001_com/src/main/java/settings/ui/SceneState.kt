package settings.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import animation.FeedbackUtils

/**
 * Presses a card of the AI settings grid while a finger is on it; the touch still reaches the click.
 */
class SceneState(private val feedback: FeedbackUtils) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> feedback.updatePressState(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> feedback.updatePressState(false)
        }
        return false
    }
}
