/*
 * Lets calendar items start activities through the fragment that the adapter supplies, and maps
 * each card root view to its proxy so click listeners can look it up.
 */
package app.calendar

import android.content.Intent
import android.view.View
import calendarapi.CalendarItemListener
import calendarapi.FragmentProvider
import com.garsatia.teltavel.calendarui.adapter.CalendarViewProxy
import com.garsatia.teltavel.main.data.loader.FragmentProviderAdapter
import java.util.LinkedHashMap

class CalendarDataClient(
    calendarApi: FragmentProviderAdapter
) : CalendarItemListener {
    val fragmentProvider: FragmentProvider = calendarApi
    val viewCache = LinkedHashMap<View, CalendarViewProxy>()

    override fun launchIntent(intent: Intent) {
        // Without a fragment, the intent is dropped.
        fragmentProvider.getFragment()?.startActivity(intent)
    }
}
