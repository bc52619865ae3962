/*
 * Builds a log message chosen by kind from two untyped arguments, which each branch casts when
 * invoked.
 */
package com.oplus.ums.card.common

internal class LogMessageLambda(private val kind: Int, private val firstArg: Any?, private val secondArg: Any?) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // The preferences null check runs at invoke time, so it reflects the state when the
            // message is logged, not when this object was built.
            0 -> {
                "putString(key:${firstArg as String}, value:${secondArg as String}), preferences is null: ${CardPreferences.preferences == null}"
            }
            1 -> {
                "queryMissingCardConfig, cardTypes: ${firstArg as Set<*>?}, serviceIds: ${secondArg as Set<*>?}"
            }
            else -> {
                "filterMultiService action:${firstArg as String?}, list size:${(secondArg as List<*>).size}"
            }
        }
    }
}
