package garsatia.app.instant.engine

import instant.state.VisibilityTracker

/** Hands a quick-app card the visibility that its engine kept until the card was rendered. */
internal class FlushAccessStatusAction(private val engine: InstantCardEngine) : VisibilityTracker.VisibilityListener {
    override fun onShown() {
        engine.instantAppCard?.onShow()
    }

    override fun onHidden() {
        engine.instantAppCard?.onHide()
    }
}
