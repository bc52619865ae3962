/*
 * Formats a preference read log for kind 0 and a zip file name log for other kinds; those other
 * kinds need a non-null value or the String cast throws.
 */
package com.oplus.ums.card.common

internal class StringLogLambda(private val key: String, private val value: String?, private val kind: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                "getStringWithDef(key:$key, value:$value), preferences is null: ${CardPreferences.preferences == null}"
            }
            else -> {
                "zipSubFileName : $key , targetFileName : ${value as String}"
            }
        }
    }
}
