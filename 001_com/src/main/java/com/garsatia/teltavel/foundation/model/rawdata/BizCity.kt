/*
 * Wraps a single nullable city name.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizCity(
    val cityName: String?,
)
