/*
 * Holds a short-rain notice, its descId and a Long timestamp, all nullable.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizShortRain(
    val notice: String?,
    val descId: Int?,
    val timestamp: Long?,
)
