/*
 * Builds a log string showing both id lists when invoked, so the text is formatted only when
 * invoke is called.
 */
package com.garsatia.server.decision.result

class ClearNotExistDataLog(private val serviceInstanceIds : List<Any>, private val notEmptyIds : ArrayList<Any>) : Function0<Any> {
    override fun invoke(): Any {
        return "clearNotExitData serviceInstanceIds = ${this.serviceInstanceIds}, notEmptyIds = ${this.notEmptyIds}"
    }
}
