/*
 * Formats a log line with the entry list's size and the argument; a null list throws.
 */
package com.oplus.ums.card.configuration.data.convert

class EntryLogLambda(private val entry: MutableMap.MutableEntry<String, MutableList<*>?>) :
    Function1<Any?, String> {
    override fun invoke(it: Any?): String {
        return "distinctByCustom list(${entry.value!!.size}): $it"
    }
}
