/*
 * Holds one filter's settings: its version, on/off switch, name and JSON field.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import androidx.annotation.Keep

@Keep
data class FilterConfig(
    val version: String,
    val isOpen: Boolean,
    val filterName: String,
    val jsonField: String
)
