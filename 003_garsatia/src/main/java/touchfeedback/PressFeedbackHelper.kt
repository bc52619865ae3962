package touchfeedback

import android.view.View

/**
 * The pressed look of a touchable item: the view shrinks a little while pressed and springs back
 * when released. [type] 0 is the list-item strength.
 */
class PressFeedbackHelper(private val view: View, private val type: Int) {

    fun setPressedFeedback(pressed: Boolean) {
        val scale = if (pressed) (if (type == 0) 0.96f else 0.92f) else 1f
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(if (pressed) 200L else 340L).start()
    }
}
