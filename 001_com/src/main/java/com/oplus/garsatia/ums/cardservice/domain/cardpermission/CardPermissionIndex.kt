/*
 * Carries a card's type, id and host as strings for the permission call, plus a source that
 * defaults to -1. equals and hashCode ignore source, so two indexes that differ only in source
 * count as equal. hashCode parses the three strings as integers.
 */
package com.oplus.garsatia.ums.cardservice.domain.cardpermission

import androidx.annotation.Keep

@Keep
data class CardPermissionIndex(
    val cardType: String,
    val cardId: String,
    val cardHost: String,
    val source: Int = -1
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardPermissionIndex) return false
        return cardType == other.cardType && cardId == other.cardId && cardHost == other.cardHost
    }

    override fun hashCode(): Int {
        // a part that is not a number keeps the value built so far
        var result = 0
        // For "3", "12" and "1", the result is (3*31+12)*31+1 = 3256. If cardId were "x", the
        // result would stay at 3.
        runCatching {
            result = cardType.toInt()
            result = result * 31 + cardId.toInt()
            result = result * 31 + cardHost.toInt()
        }
        return result
    }

    override fun toString(): String {
        return "CardPermissionIndex(" +
                "cardType:" + cardType +
                ", cardId:" + cardId +
                ", cardHost:" + cardHost +
                ", source:" + source +
                ")"
    }
}
