/*
 * Groups a host's package, component and minimum version with a card's support string, all as
 * immutable non-null strings.
 */
package com.garsatia.server.content.servicecore.bean

import androidx.annotation.Keep

@Keep
data class CardConfigBean(
    val host: Host,
    val card: Card
) {
    @Keep
    data class Host(
        val packageName: String,
        val componentName: String,
        val minHostVersion: String
    )

    @Keep
    data class Card(
        val support: String
    )
}
