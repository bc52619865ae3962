package calendarapi

import android.content.Intent

/**
 * Receives what a calendar card's items ask for; the card's client starts their intents.
 */
interface CalendarItemListener {
    fun launchIntent(intent: Intent)
}
