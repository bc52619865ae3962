// Stand-in for the account SDK's logger, which can't be had: writes the error to android.util.Log.
package com.accountbase

import android.util.Log

object AccountLogger {
    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, tag: String) {
        Log.e(tag, message.append(e.message).toString(), e)
    }

    @JvmStatic
    fun logException(e: Throwable, message: StringBuilder, tag: String) = logError(e, message, tag)
}
