/*
 * Formats, on invoke, a dealWithFunction message from a function code, its argument list and a
 * times value.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import kotlin.jvm.functions.Function0

class DealWithFunctionLog(
    val args: List<Any>,
    val func: Int,
    val times: Float,
) : Function0<Any> {
    override fun invoke(): Any {
        // args prints through List.toString, for example [1, a].
        return "dealWithFunction func: $func " +
                "args: $args " +
                " times: $times"
    }
}
