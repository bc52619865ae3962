/*
 * Immutable key pairing an event group with an event ID; data class equality compares both fields.
 */
package com.oplus.nearx.track.internal.model

/**
 * Description: 由eventGroup和eventId组成的事件标识
 */
data class TrackEventKey(val eventGroup: String, val eventId: String) {
    override fun toString(): String = "TrackEvent(eventGroup=$eventGroup, eventId=$eventId)"
}
