/*
 * Builds one of two log messages, chosen by kind, only when it is invoked, so the string is never
 * formatted unless the logger calls it.
 */
package com.oplus.ums.card.common

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class DeferredLog private constructor(
    private val kind: Int,
    private val obj0: Serializable,
    private val obj1: Int,
) : () -> Any {
    /**
     * The no-argument form describes a putInt of 1 under cloud_flag and checks whether
     * CardPreferences.preferences is null at invoke time.
     */
    constructor(): this(
        kind = 0,
        obj0 = "cloud_flag",
        obj1 = 1
    )

    /**
     * The arguments are swapped into the fields, so invoke reads the map from obj0 and the
     * business id from obj1.
     */
    constructor(obj0: Int, obj1: ConcurrentHashMap<*, *>) : this(
        kind = 1,
        obj0 = obj1,
        obj1 = obj0
    )

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val key = obj0 as String
                val value = obj1
                "putInt(key:$key, value:$value), preferences is null: ${CardPreferences.preferences == null}"
            }

            else -> {
                val businessId = obj1
                val habitMapResult = obj0 as ConcurrentHashMap<*, *>
                "getHabitResultFromDT businessId $businessId habitMapResult $habitMapResult"
            }
        }
    }
}
