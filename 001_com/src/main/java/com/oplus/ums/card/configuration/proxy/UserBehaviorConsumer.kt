/*
 * Passes each RxJava value to a captured single-argument function, whatever caseIndex is.
 */
package com.oplus.ums.card.configuration.proxy

import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager
import io.reactivex.functions.Consumer as ValueConsumer

class UserBehaviorConsumer(captured: Any, val caseIndex: Int) : ValueConsumer<Any?> {
    val captured: Any = captured

    /**
     * Treats the captured object as a UserBehaviorDataManager and passes the status through. On an
     * instance that captured a function, this throws ClassCastException.
     */
    fun dispatchStatusChanged(status: Int) {
        (captured as UserBehaviorDataManager).onMetaMgrStatusChanged(status)
    }

    override fun accept(`object`: Any?) {
        // Both branches run the same forwarding call, so caseIndex does not change what accept
        // does.
        when (caseIndex) {
            0 -> {
                // The captured object must be a function here. An instance built for
                // dispatchStatusChanged throws ClassCastException on accept.
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
            else -> {
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
        }
    }
}
