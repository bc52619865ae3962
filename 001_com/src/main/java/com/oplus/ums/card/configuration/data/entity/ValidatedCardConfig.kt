/*
 * Wraps a raw card config together with the outcome of its validation. Equality and hash combine
 * the flag with the config's own equals, while toString prints only the card type and the flag.
 */
package com.oplus.ums.card.configuration.data.entity

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ValidatedCardConfig(
    val valid: Boolean,
    val cardConfig: RawCardConfigPO,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidatedCardConfig) return false

        if (valid != other.valid) return false
        if (cardConfig != other.cardConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = valid.hashCode()
        result = 31 * result + cardConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "[cardType = ${cardConfig.type}, isValid = $valid]"
    }
}
