package instant.state

import garsatia.app.instant.internal.VisibilityState

/** Keeps the visibility that a quick-app card could not take yet and hands it over on [flush]. */
class VisibilityTracker(val listener: VisibilityListener) {
    interface VisibilityListener {
        fun onShown()

        fun onHidden()
    }

    @Volatile
    var pendingState: VisibilityState? = null

    fun setState(state: VisibilityState) {
        synchronized(this) { pendingState = state }
    }

    fun flush() {
        val state = synchronized(this) { pendingState.also { pendingState = null } }
        when (state) {
            VisibilityState.VISIBLE -> listener.onShown()
            VisibilityState.INVISIBLE -> listener.onHidden()
            else -> Unit
        }
    }
}
