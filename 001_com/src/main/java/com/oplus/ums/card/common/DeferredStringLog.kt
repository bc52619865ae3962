package com.oplus.ums.card.common

/**
 * A lazy message for reading the engine version. obj0 is the value that was read, and it may be
 * null.
 */
class DeferredStringLog(private val obj0: String?) : () -> Any {
    private val obj1 = "card_engine_version"
    override fun invoke(): Any {
        return "getString(key:$obj1, value:$obj0), preferences is null: ${CardPreferences.preferences == null}"
    }
}
