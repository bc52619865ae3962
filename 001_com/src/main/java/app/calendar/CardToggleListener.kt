/*
 * Toggles a calendar card between expanded and collapsed when its button is clicked, using the
 * proxy that the host caches for the card's root view. Expanding saves the current list height
 * before any rows change, and collapsing animates back to that saved height.
 */
package app.calendar

import android.view.View
import app.log.AppLogger
import com.oplus.ums.card.configuration.repository.CardRepoLogSupplier
import com.garsatia.teltavel.calendarui.adapter.CalendarViewProxy

class CardToggleListener(
    private val host: CalendarDataClient,
    private val rootView: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A root view with no cached proxy means the click is ignored.
        val proxy = host.viewCache[rootView] ?: return
        val data = proxy.originalDataList.toMutableList()
        val shouldExpand = !proxy.isExpanded
        CalendarViewProxy.updateMoreButton(rootView, data, shouldExpand)
        proxy.isExpanded = shouldExpand
        val recyclerView = proxy.recyclerView
        if (shouldExpand) {
            // Saved before rows are added, so a later collapse has the pre-expansion height as its
            // target.
            proxy.originalCardHeight = recyclerView.height
            if (AppLogger.logcatPrinter.shouldPrint(3, "CalendarViewProxy", "")) {
                AppLogger.debug("CalendarViewProxy", "toggleCardViewExpand: expandedList originalCardHeight=${proxy.originalCardHeight} ", false, "", false, 1, false, null)
            }
            recyclerView.post { proxy.toggleRows(true) }
        } else {
            val currentHeight = recyclerView.height
            if (AppLogger.logcatPrinter.shouldPrint(3, "CalendarViewProxy", "")) {
                AppLogger.debug("CalendarViewProxy", "toggleCardViewExpand: expandedList currentHeight:$currentHeight originalCardHeight=${proxy.originalCardHeight} ", false, "", false, 1, false, null)
            }
            proxy.startHeightAnimation(recyclerView, currentHeight, proxy.originalCardHeight, CardRepoLogSupplier(1, proxy, recyclerView))
        }
    }
}
