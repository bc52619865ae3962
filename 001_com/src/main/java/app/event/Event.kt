/*
 * Pairs an integer event type with an optional Bundle of extra data.
 */
package app.event

import android.os.Bundle

data class Event(
    val type: Int,
    val data: Bundle?
)
