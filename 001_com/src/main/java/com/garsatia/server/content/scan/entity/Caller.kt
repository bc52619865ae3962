/*
 * Pairs a caller type with its optional Attributes; both may be null.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class Caller(
    val type: String?,
    val attributes: Attributes?
)
