package common

import android.app.Dialog
import java.util.Collections
import java.util.WeakHashMap

/**
 * The group card's dialogs that are showing, so that they can all be closed when the screen goes
 * off or the system closes its dialogs.
 */
object ShowingDialogs {
    private val showing: MutableSet<Dialog> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun applyTo(dialog: Dialog) {
        showing.add(dialog)
    }

    fun release(dialog: Dialog) {
        showing.remove(dialog)
    }

    /** Drops the dialogs that are no longer showing. */
    fun reset() {
        synchronized(showing) { showing.removeAll { !it.isShowing } }
    }

    fun dismissAll() {
        val dialogs = synchronized(showing) { showing.toList() }
        dialogs.forEach { runCatching { it.dismiss() } }
    }
}
