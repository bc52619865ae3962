/*
 * Holds a confirmation reply whose data maps string keys to boolean flags; code defaults to -1.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardSwitchingConfirmResponse(
    val code: Int? = -1,
    val msg: String? = null,
    val traceId: String? = null,
    val data: Map<String, Boolean>? = null
)
