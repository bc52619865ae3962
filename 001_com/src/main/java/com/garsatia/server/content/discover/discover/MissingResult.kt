/*
 * Reports a missing result by code and service id; toString prints null extras as none.
 */
package com.garsatia.server.content.discover.discover

import androidx.annotation.Keep

@Keep
data class MissingResult(
    val code: Int,
    val serviceId: String = "",
    val extras: List<FilteredCard>? = null
) {
    override fun toString(): String = "$serviceId-$code-${extras ?: "none"}"
}
