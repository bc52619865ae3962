package app.groupcard.sceneview

import android.view.MotionEvent
import statistics.CardExposure.TriggerType2

/** What the group card view tells the scenes: stack changes, switches, touches and removals. */
interface CardEventListener {
    fun onStackCleared(sceneKey: String)

    fun onEnableChange(enabled: Boolean)

    fun isItemDismissed(key: String?): Boolean

    fun onItemRemoved(serviceId: String)

    fun onCarouselSwitchEnd(serviceId: String, triggerType: TriggerType2)

    fun onSwipeEnabled(enabled: Boolean)

    fun onInterceptTouch(event: MotionEvent)
}
