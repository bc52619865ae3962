/*
 * Holds a versioned card configuration payload of card groups, with helpers to count its cards and
 * summarize it for logs.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class ResponseDataVO(
    val dataVersion: Long? = null,
    val localData: String? = null,
    val dataType: Int? = 1,
    val cardGroup: List<NewCardGroupVO> = emptyList()
) {
    /**
     * Sums the card counts of all groups; with no groups the result is 0.
     */
    fun getCardCount(): Int {
        var count = 0
        for (group in cardGroup) {
            count += group.cards.size
        }
        return count
    }

    fun toLogString(): String {
        return "dataVersion: $dataVersion, " +
                "localData: $localData, " +
                "dataType: $dataType, " +
                "cardGroup size: ${cardGroup.size}"
    }
}
