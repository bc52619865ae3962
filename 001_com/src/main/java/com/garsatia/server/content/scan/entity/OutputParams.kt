/*
 * Describes one output parameter; unlike InputParams it has no constraint field.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class OutputParams(
    val key: String?,
    val type: String?,
    val required: Boolean = false,
    val description: String?,
    val name: String?
)
