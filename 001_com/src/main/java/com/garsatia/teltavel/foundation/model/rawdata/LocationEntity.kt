/*
 * Location whose address parts default to empty strings, while latitude and longitude have no
 * defaults and must be passed.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class LocationEntity(
    val country: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val latitude: Double,
    val longitude: Double
)
