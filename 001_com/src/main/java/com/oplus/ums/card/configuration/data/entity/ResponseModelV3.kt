/*
 * Response that carries card groups directly as a nullable list; its code and check interval
 * default to -1.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class ResponseModelV3(
    val fileServiceHost: String? = "",
    val checkInterval: Int? = -1,
    val code: Int? = -1,
    val message: String? = null,
    val traceId: String? = null,
    val data: List<NewCardGroupVO>? = null
)
