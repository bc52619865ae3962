/*
 * Narrows a CardConfigExtraVO to a FilteredCard that keeps only its type and invalid cause.
 */
package com.oplus.ums.card.configuration.data.vo

fun CardConfigExtraVO.toFilteredCard(): FilteredCard {
    return FilteredCard(
        type = type, invalidCause = invalidCause
    )
}
