package garsatia.app.groupcard

import android.view.MotionEvent
import android.view.View

/** The host's side of a group card: what the card reports and asks of the host. */
interface IGroupCardCallback {
    fun onLoadStart()

    fun onLoadFinished(success: Boolean)

    fun onDisplayStateChanged(state: GroupCardDisplayState)

    fun onGroupCardModeChanged(supportMultiScene: Boolean)

    /** Asks the host to blur (or stop blurring) what lies behind [view]; true when it does. */
    fun onRequestBlur(view: View, enable: Boolean, options: Map<String, Any?>): Boolean

    /** A touch went to a child card, whose corners have these radii. */
    fun onTargetViewChanged(view: View, cornerRadii: FloatArray, event: MotionEvent)

    /** A call of the plug-in into the host by name; null when the host has no such method. */
    fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any?
}
