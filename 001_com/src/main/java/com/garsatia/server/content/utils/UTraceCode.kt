package com.garsatia.server.content.utils

/**
 * The trace nodes that the content SDK records on a service's intent trace. Written from its callers.
 */
enum class UTraceCode(val code: Int) {
    /** The static entrance read the service from the decision provider. */
    KEY_TRACE_NODE_INFO_4_000(4000)
}
