package garsatia.app.instant.engine

import instant.state.IndexTracker

/** Hands a quick-app card the scroll state that its engine kept until the card existed. */
internal class FlushScrollStatusAction(private val engine: InstantCardEngine) : IndexTracker.IndexListener {
    override fun onIndexChanged(scrollState: Int) {
        engine.instantAppCard?.setScrollState(scrollState)
    }
}
