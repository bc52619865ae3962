package activityresult

import com.oplus.ums.common.logger.LogUtils2

/**
 * Error log line made of a message prefix and the failure's detail, under the caller's tag.
 */
object ErrorLogger {
    @JvmStatic
    fun logError(prefix: String, detail: Any?, tag: String) {
        LogUtils2.e(tag, prefix + detail)
    }

    @JvmStatic
    fun log(prefix: String, detail: Any?, tag: String) = logError(prefix, detail, tag)
}
