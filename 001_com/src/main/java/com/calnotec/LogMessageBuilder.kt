// Written from its callers: the account SDK's start of a log message.
package com.calnotec

internal object LogMessageBuilder {
    @JvmStatic
    fun begin(text: String): StringBuilder = StringBuilder(text)
}
