/*
 * Wraps a list of card switching mappings with a status code, a message and a trace id.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardSwitchingResponse(
    val code: Int? = -1,
    val msg: String? = null,
    val traceId: String? = null,
    val data: List<CardSwitchingMapping>? = null
) {
    /**
     * Rebuilt on every read, and null fields print as the text null.
     */
    val logInfo: String
        get() = "cardSwitchingResponse code: $code, traceId: '$traceId', message: '$msg'"
}
