/*
 * Alert fields, all nullable. level is a raw Int and is not tied to AlertLevel.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizAlert(
    val title: String?, val description: String?, val level: Int?, val type: AlertType?
)
