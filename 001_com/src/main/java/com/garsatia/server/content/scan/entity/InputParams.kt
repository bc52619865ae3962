/*
 * Describes one input parameter; all fields but required are nullable, required defaults false.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class InputParams(
    val key: String?,
    val type: String?,
    val required: Boolean = false,
    val description: String?,
    val name: String?,
    val constraint: String?
)
