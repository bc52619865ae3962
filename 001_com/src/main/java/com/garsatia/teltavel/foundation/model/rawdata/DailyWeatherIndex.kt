/*
 * Names day offsets relative to today, running from -1 to 2.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
enum class DailyWeatherIndex(val index: Int) {
    YESTERDAY(-1),
    TODAY(0),
    TOMORROW(1),
    THE_DAY_AFTER_TOMORROW(2)
}
