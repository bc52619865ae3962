package com.garsatia.server.content.utils

import app.card.Logger2

/**
 * Logs a value that a method of the content SDK produced, under the caller's tag. Written from its callers.
 */
object TraceLogger {
    fun log(tag: String, method: String, name: String, value: Any?) {
        Logger2.debug(tag, "[$method] $name=$value")
    }

    fun traceValue(tag: String, method: String, name: String, value: Any?) = log(tag, method, name, value)
}
