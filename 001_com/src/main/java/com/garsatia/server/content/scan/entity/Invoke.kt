/*
 * Bundles input and output parameter lists with a Protocol; all nullable.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep

@Keep
data class Invoke(
    val inputParams: List<InputParams>?,
    val outputParams: List<OutputParams>?,
    val protocol: Protocol?
)
