/*
 * Holds one query: an action with an optional domain and service id.
 */
package com.garsatia.server.content.discover.discover

data class QueryInfo(
    val action: String,
    val domain: String?,
    val serviceId: String?
)
