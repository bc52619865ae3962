package garsatia.appplugin.groupcard.childcard

import android.view.View
import garsatia.app.groupcard.IGroupCardCallback
import app.groupcard.broadcast.ThreadDispatcher

/**
 * Attach listener that asks the group card callback for a blur on the view once it reaches a
 * window.
 */
class BlurOnAttachListener(
    private val anchorView: View,
    private val callback: IGroupCardCallback,
    private val childCard: GroupChildCardView,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // One-shot: request the blur only on the first attach
        anchorView.removeOnAttachStateChangeListener(this)
        // The attached view, not the anchor, is passed as the blur target, and the request is
        // posted to the main thread.
        ThreadDispatcher.runOnMain(BlurRequestRunnable(callback, v, childCard))
    }

    override fun onViewDetachedFromWindow(v: View) {
        // No operation needed for detach event
    }
}
