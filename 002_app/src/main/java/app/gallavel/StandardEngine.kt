package app.gallavel

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.ule.bridge.UleCardView

/**
 * The client side of one standard-engine card view: it loads the card's bundle in the standard ULE
 * engine's view (`ULESdk`'s engine, a renderer loaded from its own library) with its data, hands it
 * the data updates, and turns the page load's result into the seedling client's callbacks as
 * [LiteEngine] does. Status events of the view reach the listener that the host sets.
 */
class StandardEngine(
    val callback: GallaVelClient,
    private val clickInterceptor: (List<android.content.Intent>, View?) -> Boolean,
    private val cardUK: String,
) {
    private var statusChangeListener: ((String, Bundle?) -> Unit)? = null
    private var engineView: UleCardView? = null

    /** Turns the page's events into the client's callbacks, as for a lite-engine card. */
    private val events = LiteEngine(callback, { _, _ -> }, cardUK)

    var isRefreshable: Boolean = true

    fun setStatusChangeListener(listener: (event: String, params: Bundle?) -> Unit) {
        statusChangeListener = listener
    }

    /** Loads the bundle in a new engine view in [host], with the card's first data when there is any. */
    fun load(host: ViewGroup, upkPath: String, data: String?) {
        val view = UleCardView(host.context)
        view.statusListener = { event, params ->
            events.onStatusChanged(event, params, host)
            statusChangeListener?.invoke(event, params)
        }
        engineView = view
        host.removeAllViews()
        host.addView(view)
        view.load(upkPath, data)
    }

    fun updateData(data: String) {
        engineView?.updateData(data)
    }
}
