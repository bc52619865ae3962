/*
 * Alert severity levels, where a lower number means a more severe level.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
enum class AlertLevel(val level: Int) {
    LEVEL_WHITE(5), LEVEL_BLUE(4), LEVEL_YELLOW(3), LEVEL_ORANGE(2), LEVEL_RED(1)
}
