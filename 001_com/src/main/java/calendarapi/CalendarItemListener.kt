package calendarapi

import android.content.Intent
import android.view.View

/**
 * Receives what a calendar card's items ask for; the card's client starts their intents.
 */
interface CalendarItemListener {
    fun launchIntent(intent: Intent)

    /** The suggestion panel's header was tapped; a client that takes no action on it keeps this. */
    fun onHeadClick(view: View) {}
}
