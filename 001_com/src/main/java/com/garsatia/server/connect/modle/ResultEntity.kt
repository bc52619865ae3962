/*
 * Wraps a response as an optional typed payload, a message, a status code, and lists of query and
 * service requests. Because code defaults to CODE_OK, a new entity counts as success unless code
 * is set. The companion holds shared OK and FAIL instances.
 */
package com.garsatia.server.connect.modle

import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.ServiceRequest

data class ResultEntity<T> (

    var data: T? = null,
    var message: String = "null",
    var code: Int = CODE_OK,
    var domainParams: List<QueryRequest> = emptyList(),
    var serviceIdRequests: List<ServiceRequest> = emptyList()
) {
    companion object {
        val OK = ResultEntity<Any>(
            data = null,
            message = "",
            code = CODE_OK
        )

        val FAIL = ResultEntity<Any>(
            data = null,
            message = "",
            code = CODE_ERROR
        )

        /**
         * Only code decides failure, so fail("x", 200) still passes isOk; both request lists stay
         * empty.
         */
        fun <T> fail(message: String, code: Int): ResultEntity<T> {
            return ResultEntity(
                data = null,
                message = message,
                code = code
            )
        }
    }
}
