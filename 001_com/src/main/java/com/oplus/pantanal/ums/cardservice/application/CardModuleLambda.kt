/*
 * Function object that reports, as a Boolean, whether any QueryInfo in its receiver list has the
 * action passed as the String argument.
 */
package com.oplus.pantanal.ums.cardservice.application

import com.garsatia.server.content.discover.discover.QueryInfo

@Suppress("UNCHECKED_CAST")
class CardModuleLambda(
    @JvmField
    val receiver: Any?,
    @JvmField
    val arity: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val requests = receiver as List<QueryInfo>
        val action = p1 as String
        // Returns false for an empty list.
        return requests.any {
            it.action == action
        }
    }

}
