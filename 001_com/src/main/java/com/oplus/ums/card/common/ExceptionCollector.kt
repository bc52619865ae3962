/*
 * Holds one recorded exception's class, method, message and time, each defaulting to an empty
 * string.
 */
package com.oplus.ums.card.common

data class ExceptionCollector(
    val className: String = "",
    val methodName: String = "",
    val exceptionMsg: String = "",
    val occurrenceTime: String = "",
)
