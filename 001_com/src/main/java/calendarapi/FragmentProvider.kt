package calendarapi

import androidx.fragment.app.Fragment

/** The fragment that a calendar card's client starts its intents and panels from, if there is one now. */
interface FragmentProvider {
    fun getFragment(): Fragment?
}
