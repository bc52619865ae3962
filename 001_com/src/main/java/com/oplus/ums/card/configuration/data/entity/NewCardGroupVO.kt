/*
 * Holds a card group's nullable metadata and its NewCardVO list, which defaults to empty and
 * cannot be null.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class NewCardGroupVO(
    val id: Int? = -1,
    val name: String? = "",
    val iconUrl: String? = "",
    val state: Int? = -1,
    val pkgName: String? = "",
    val cards: List<NewCardVO> = emptyList(),
)
