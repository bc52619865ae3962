/*
 * Formats the sizes of the three given collections into one log line when the function object is
 * invoked.
 */
package com.garsatia.server.repository.util

class DebugSummaryTask(
    private val list: List<*>,
    private val systemServiceIds: ArrayList<*>,
    private val serviceEntity: ArrayList<*>
) : () -> String {
    override fun invoke(): String {
        return """list ${list.size} , systemServiceIds ${systemServiceIds.size}, serviceEntity ${serviceEntity.size}"""
    }
}
