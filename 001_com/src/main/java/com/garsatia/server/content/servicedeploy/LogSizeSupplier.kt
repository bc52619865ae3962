/*
 * Builds a size log message only when invoked: kind 0 reports store paths, and any other kind
 * reports a privilege list.
 */
package com.garsatia.server.content.servicedeploy

class LogSizeSupplier(
    val items: List<*>?,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "allStorePaths size: " + items?.size
            else -> "privilege list size ${items!!.size}"
        }
    }
}
