/*
 * Alert kinds, each pairing a numeric type code with a Chinese display description.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
enum class AlertType(val type: Int, val des: String) {
    TYPE_CLOUD(1, "大风"), TYPE_FOG(2, "大雾"), TYPE_LIGHTNING(3, "雷电"), TYPE_THUNDER_STORM(
        4,
        "雷雨"
    ),
    TYPE_SAND_STORM(5, "沙尘暴"), TYPE_HOT(6, "高温")
}
