package com.oplus.ums.card.common

/**
 * A lazy message for storing the content valid time; [value] is what was stored.
 */
class DeferredLongLog(private val value: Long) : () -> Any {
    private val key = "Content-Valid-Time"
    override fun invoke(): Any {
        return "putLong(key:$key, value:$value), " +
            "preferences is null: ${CardPreferences.preferences == null}"
    }
}
