/*
 * Lazily builds one of three log strings from two untyped operands, chosen by mode. The operands
 * are cast only when the string is built, so a wrong operand type fails at that point.
 */
package com.garsatia.server.content.scan

import com.garsatia.server.content.scan.entity.CapabilitiesBean
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import java.util.concurrent.atomic.AtomicReference

class ScanLogMessage(val mode: Int, val op1: Any, val op2: Any?) :
    Function0<Any> {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // Only the ArrayList and map types are checked at runtime, not their element
                // types.
                val list = op1 as ArrayList<CapabilitiesBean>
                val res: MutableMap<String, ArrayList<CapabilitiesBean>> =
                    op2 as MutableMap<String, ArrayList<CapabilitiesBean>>
                "parse config list = $list res = $res"
            }

            1 -> {
                val intent = op1 as GarsatiaIntent
                // The reference is read when the message is built, not when this object is
                // created.
                val serviceLifeCycle = op2 as AtomicReference<*>
                "[updateServiceLifeCycleFromDb] intent:${intent} serviceLifeCycle:${serviceLifeCycle.get()}"
            }

            else -> {
                val intent = op1 as GarsatiaIntent
                val delayClickArgs = op2 as List<*>
                "[updateDelayClickTimestamp] intent:${intent.intentId} " +
                        "delayClickArgs:$delayClickArgs delayClickTimestamp:${intent.delayClickTimestamp}"
            }
        }
    }
}
