/*
 * Builds a log message from a shared reference, reading its element at invoke time; type 0 selects
 * the brand code text.
 */
package com.garsatia.server.decision.util

import kotlin.jvm.internal.Ref

class ResultLogSupplier(val type: Int, val value: Ref.ObjectRef<*>) : () -> Any {
    override fun invoke(): Any {
        return when (type) {
            0 -> "brand code is ${value.element}"
            else -> "[getLastIntents]  result :${value.element}"
        }
    }
}
