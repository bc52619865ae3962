/*
 * Runs the carousel animator's update for the stored items and scene id on the host's first window
 * attach. It unregisters itself first, so later re-attaches do not replay it, and it ignores
 * detach.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.View
import garsatia.app.groupcard.stack.CardStackItem

class AttachStateListener(
    private val host: View,
    private val carouselView: MultiCarouselView,
    private val items: List<CardStackItem>,
    private val sceneId: String
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        host.removeOnAttachStateChangeListener(this)
        carouselView.carouselAnimator.animateUpdateCarouselView(items, sceneId)
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

}
