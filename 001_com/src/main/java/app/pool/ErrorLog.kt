package app.pool

import android.util.Log

/** Error logging: a message prefix, the failure's message (or the failure) and the log tag. */
object ErrorLog {
    @JvmStatic
    fun logError(prefix: String, message: Any?, tag: String) {
        Log.e(tag, prefix + message)
    }

    @JvmStatic
    fun log(prefix: String, message: Any?, tag: String) = logError(prefix, message, tag)

    @JvmStatic
    fun report(prefix: String, message: Any?, tag: String) = logError(prefix, message, tag)
}
