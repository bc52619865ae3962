/*
 * Response that wraps one ResponseDataVO payload, with a header map that can be set after
 * construction.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class ResponseModelV4(
    val fileServiceHost: String? = "",
    val checkInterval: Int? = -1,
    val code: Int? = -1,
    val message: String? = null,
    val traceId: String? = null,
    val data: ResponseDataVO? = null
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var header: Map<String, String>? = null

    /**
     * Leaves out the data payload.
     */
    fun getLogInfo(): String {
        return "cardConfigResponse code: $code, " +
                "traceId: '$traceId', " +
                "message: '$message'"
    }
}
