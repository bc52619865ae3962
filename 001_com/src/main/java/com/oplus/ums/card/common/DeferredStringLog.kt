package com.oplus.ums.card.common

/**
 * A lazy message for reading the engine version; [value] is what was read, and it may be
 * null.
 */
class DeferredStringLog(private val value: String?) : () -> Any {
    private val key = "card_engine_version"
    override fun invoke(): Any {
        return "getString(key:$key, value:$value), preferences is null: ${CardPreferences.preferences == null}"
    }
}
