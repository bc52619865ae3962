package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.location.Location

/**
 * A position kept as the strings the route planning reads; it prints its coordinates masked, so a
 * log never carries where the user is. Callers fill the slots longitude first; the coordinate arrays
 * built from it for convertToOppoLatLng hold latitude first.
 */
data class MaskedLocation(val longitude: String, val latitude: String, val label: String?) {
    override fun toString(): String =
        "MaskedLocation(${LocationFormatter.maskCoordinate(latitude)}, ${LocationFormatter.maskCoordinate(longitude)}, " +
            "label=${if (label.isNullOrEmpty()) label else "***"})"
}

/**
 * A location fix in the same slot order; null for a fix without a position.
 */
internal fun getMaskedLocation(location: Location): MaskedLocation? {
    val latitude = location.latitude
    val longitude = location.longitude
    if (latitude.isNaN() || longitude.isNaN() || (latitude == 0.0 && longitude == 0.0)) return null
    return MaskedLocation(longitude.toString(), latitude.toString(), null)
}
