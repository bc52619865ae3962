/*
 * Air-quality values kept as nullable strings: an index and its description.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizAirQuality(
    val aqi: String?, val aqiDesc: String?
)
