/*
 * Implements LogSink by giving each of the four level methods its android.util.Log priority and
 * sending it to one shared dispatch, which loops over the printers list. The stamp, stackType and
 * byteShow arguments are accepted but never passed on. Printers must be added to the list before
 * records arrive; while it is empty, every call does nothing.
 */
package unnamed

import android.util.Log
import com.oplus.pantanal.log.common.LogSink
import com.oplus.pantanal.log.printer.LogPrinter

/** Log dispatcher: hands each record to every registered printer, which applies its own level and mask. */
class DeferredActionCallback : LogSink {
    /**
     * Exposed to Java as a plain field, so callers add printers to it directly.
     */
    @JvmField
    val printers = ArrayList<LogPrinter>()

    /**
     * Printers get each record in the order they were added.
     */
    private fun dispatch(priority: Int, tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?, throwable: Throwable?) {
        for (printer in printers) {
            printer.log(priority, tag, msg, maskItem, sensitiveMsg, throwable)
        }
    }

    override fun logDebug(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = dispatch(Log.DEBUG, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logInfo(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = dispatch(Log.INFO, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logWarning(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = dispatch(Log.WARN, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logError(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = dispatch(Log.ERROR, tag, msg, maskItem, sensitiveMsg, throwable)

    /**
     * Does the same as logError but is not an override, so callers reach it only through this
     * class.
     */
    fun logError2(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = dispatch(Log.ERROR, tag, msg, maskItem, sensitiveMsg, throwable)
}
