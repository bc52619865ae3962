package androidx.window.embedding

import events.EventListener
import kotlin.jvm.internal.Intrinsics
import listeners.ListenerRegistry

/**
 * The constructor arguments are accepted but not stored, and invoke only evaluates the listener's
 * class after a cast that throws for a non-EventListener.
 */
class DebugMessageObserver(kind: Int, eventInfo: EventListener.EventInfo, isUpdate: Boolean) : ListenerRegistry.Callback {
    override fun invoke(data: Any?) {
        (data as EventListener)::class.java
    }

    companion object {
        @JvmStatic
        fun buildMessage(list: List<*>?, paramName: String, prefix: String, items: List<*>?): String {
            // Throws when list is null, naming paramName in the message; the check happens before
            // any text is built.
            Intrinsics.checkNotNullParameter(list, paramName)
            // For prefix "a: " and items [x, y] this returns "a: [x, y]".
            return StringBuilder(prefix).append(items).toString()
        }
    }
}
