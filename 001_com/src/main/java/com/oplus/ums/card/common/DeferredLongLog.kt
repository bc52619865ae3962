package com.oplus.ums.card.common

/**
 * A lazy message for storing the content valid time. obj0 is the value that was stored.
 */
class DeferredLongLog(private val obj0: Long) : () -> Any {
    private val obj1 = "Content-Valid-Time"
    override fun invoke(): Any {
        return "putLong(key:$obj1, value:$obj0), " +
            "preferences is null: ${CardPreferences.preferences == null}"
    }
}
