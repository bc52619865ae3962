package com.garsatia.teltavel.network.utils

/**
 * Formats a query pair as key=value.
 */
class QueryPairFormatter : (Pair<String, Any?>) -> String {
    override fun invoke(it: Pair<String, Any?>): String = "${it.first}=${it.second}"
}
