/*
 * Adapts a LoginEventHandler to Predicate; test casts its result to Boolean, so null or
 * non-Boolean results throw.
 */
package com.garsatia.server.content.scan

import com.oplus.ums.card.middle.login.LoginEventHandler
import java.util.function.Predicate

class FunctionPredicate(function: LoginEventHandler) : Predicate<Any?> {

    val function: (Any?) -> Any? = function

    override fun test(t: Any?): Boolean {
        return function(t) as Boolean
    }
}
