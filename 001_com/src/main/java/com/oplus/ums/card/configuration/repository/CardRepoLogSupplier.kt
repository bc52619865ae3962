/*
 * Builds a value chosen by kind. Kind 0 and the default branch build log strings. Kind 1 trims a
 * calendar list and resizes its RecyclerView, which Android allows only on the main thread.
 */
package com.oplus.ums.card.configuration.repository

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garsatia.teltavel.calendarui.adapter.CalendarViewProxy
import org.json.JSONArray

/**
 * Deferred value shared by several callers; [kind] selects what is built.
 */
class CardRepoLogSupplier(val kind: Int, val first: Any?, val second: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val missingTypes = first as List<*>
                val serviceId = second as String
                "missingCardConfig, found unknown types: $missingTypes, by serviceId: $serviceId"
            }
            1 -> {
                val proxy = first as CalendarViewProxy
                val view: View = second as RecyclerView
                val adapter = proxy.adapter
                val events = proxy.originalDataList
                // Keep only the first five events in the list
                val removed = events.subList(minOf(5, events.size), events.size)
                // removed is a view of originalDataList from index 5 onward: with 8 events it
                // holds the last 3, and with 3 events minOf makes it empty, so nothing changes.
                if (removed.isNotEmpty()) {
                    adapter.items.removeAll(removed)
                    adapter.notifyDataSetChanged()
                }
                val layoutParams = view.layoutParams
                // WRAP_CONTENT lets the view shrink to fit the trimmed list, and assigning
                // layoutParams back makes the view request a new layout.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = layoutParams
                Unit
            }
            else -> {
                val supportArray = first as JSONArray?
                val result = second as Boolean?
                "checkSupportSuperChannel supportArray:$supportArray, result1:$result"
            }
        }
    }
}
