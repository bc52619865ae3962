package com.garsatia.server.content.discover.discover.switchs

/** Lazy log message: the cached rows whose cloud states are checked. */
class QueryResponseMessage(private val response: List<*>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "checkQueryResponse($kind) response = $response"
}
