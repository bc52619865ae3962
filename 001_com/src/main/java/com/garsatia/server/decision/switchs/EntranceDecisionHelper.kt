package com.garsatia.server.decision.switchs

import app.prefs.SharedPrefs

/**
 * The entrances that the user closed: the close mask that the settings provider stores under
 * "close_entry" (one bit an entrance). Written from its callers.
 */
object EntranceDecisionHelper {
    private const val KEY_CLOSE_ENTRY = "close_entry"

    fun getCloseEntry(): Int = SharedPrefs.getInt(KEY_CLOSE_ENTRY)

    fun getCloseEntrance(): Int = getCloseEntry()

    fun isAllEntranceOpen(): Boolean = getCloseEntry() == 0

    /** With no entrance closed there is nothing to filter. */
    fun shouldSkipCloseEntry(): Boolean = isAllEntranceOpen()
}
