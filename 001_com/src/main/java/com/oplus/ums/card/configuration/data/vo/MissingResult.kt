/*
 * A missing-card result code, with the filtered cards that led to it as extras.
 */
package com.oplus.ums.card.configuration.data.vo

import androidx.annotation.Keep

@Keep
data class MissingResult(
    val code: Int,
    val serviceId: String? = null,
    val cardType: Int? = null,
    val extras: List<FilteredCard>? = null
) {

    /**
     * key is outside the constructor, so equals, hashCode and toString ignore it.
     */
    @Transient
    var key: String? = null

    override fun toString(): String {
        return "MissingResult(code=$code, serviceId=$serviceId, cardType=$cardType, extras=$extras)"
    }

}
