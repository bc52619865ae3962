package lockscreen.capsule.view

import app.card.ScreenStateListener
import com.oplus.ule.lite.customview.LiteWidgetTemplateView

/** Tells the capsule's operate widget when the host's screen is locked or unlocked. */
class WidgetOperateListener(private val widget: LiteWidgetTemplateView) : ScreenStateListener {
    override fun onLockStateChanged(locked: Boolean) {
        widget.setScreenLocked(locked)
    }
}
