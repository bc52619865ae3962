/*
 * Request body pairing a data version with local data text, both nullable.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardGroupRequestBody(
    val dataVersion: Long?,
    val localData: String?,
)
