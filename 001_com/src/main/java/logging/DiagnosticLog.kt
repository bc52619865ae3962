package logging

import android.util.Log

/**
 * The log that the account network layer and the cloud host interceptor write to: plain logcat lines
 * under the caller's tag.
 */
object DiagnosticLog {

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
