/*
 * Pairs a service id with an integer operation code; @Keep protects it from shrinking.
 */
package com.garsatia.server.card.support.shelf.operation

import androidx.annotation.Keep

@Keep
data class OperationInfo(
    val serviceId: String,
    val operation: Int
)
