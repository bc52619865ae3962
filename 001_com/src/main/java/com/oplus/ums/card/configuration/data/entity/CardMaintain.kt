/*
 * Maintenance notice with style, description, start and end times, each defaulting to an empty
 * string.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardMaintain(val style: String = "",
    val description: String = "",
    val startTime: String = "",
    val endTime: String = "")
