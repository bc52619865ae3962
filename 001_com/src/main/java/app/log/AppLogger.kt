/*
 * Provides a single logger that checks levels with one logcat printer and passes log calls to a
 * dispatcher. The init block builds that printer from a fixed configuration, registers it as the
 * dispatcher's only printer, and announces startup through ULog. The many public printer fields
 * are aliases that all point at the same printer. The lambda overloads check the level before
 * building a message, then call the string overloads from the LogSinkLogger base. The logXxx
 * overrides pass every argument unchanged to the dispatcher.
 */
package app.log

import android.util.Log
import com.oplus.pantanal.log.common.LogSink
import com.oplus.pantanal.log.printer.EncryptType
import com.oplus.pantanal.log.printer.LogPrinter
import com.oplus.pantanal.log.printer.LogPrinterConfig
import com.oplus.pantanal.log.printer.SensitiveInfoFilter
import com.oplus.utrace.sdk.ULog
import com.garsatia.teltavel.foundation.log.LogcatPrinter
import unnamed.DeferredActionCallback

// AF 库内部日志工具类，将日志分发到已注册的 printer
object AppLogger : LogSinkLogger() {
    // Logcat 输出
    @JvmField
    val logcatPrinter: LogcatPrinter

    // DeferredActionCallback 将 logXxx() 分发到注册的 printer
    private val dispatcher: DeferredActionCallback

    /**
     * Order matters here: logcatPrinter must be assigned before the property initializers below,
     * which run after this block in declaration order and copy its reference into printer and the
     * other aliases.
     */
    init {
        // The configuration is fixed once and never rebuilt, so every later level check depends on
        // how this printer's shouldPrint treats these settings.
        val printerConfig = LogPrinterConfig.Builder()
            .setLogLevel(Log.DEBUG)
            .setLogTagPrefix("UMS_AF")
            .setLogClassName("AFLog")
            .setLogMsgSuffix("[16.50.21,d1da4a6,260312]")
            .setLogFileEnabled(false)
            .setEncryptType(EncryptType.BASE64)
            .applyCacheLimit(3500)
            .setMaxLogSize(500000)
            .setSensitiveFilter(SensitiveInfoFilter("xxx", "yyy", true, "#", 48))
            .build()

        logcatPrinter = LogcatPrinter(printerConfig)

        // 创建 DeferredActionCallback 作为 dispatcher
        dispatcher = DeferredActionCallback()
        // logcatPrinter is the only printer added to the dispatcher's list in this object.
        dispatcher.printers.addAll(arrayOf<LogPrinter>(logcatPrinter))

        // This runs once, the first time the AppLogger object is accessed, because object
        // initialization happens on first use.
        ULog.i("UMS_AF", "AFLog begin to init,appVersion=16.50.21,commitHash=d1da4a6,date=260312 ")
    }

    /** The printer whose level decides what is logged; callers check it before building a message. */
    @JvmField
    val printer: LogPrinter = logcatPrinter

    // The same printer under the other names its callers use.
    @JvmField
    val LogPrinter: LogPrinter = logcatPrinter

    @JvmField
    val logPrinter: LogPrinter = logcatPrinter

    @JvmField
    val printPolicy: LogPrinter = logcatPrinter

    @JvmField
    val logFilter: LogPrinter = logcatPrinter

    @JvmField
    val printFilter: LogPrinter = logcatPrinter

    @JvmField
    val config: LogPrinter = logcatPrinter

    @JvmField
    val filter: LogPrinter = logcatPrinter

    @JvmField
    val logPolicy: LogPrinter = logcatPrinter

    @JvmField
    val printStrategy: LogPrinter = logcatPrinter

    @JvmField
    val levelFilter: LogPrinter = logcatPrinter

    /**
     * This is a getter rather than a field, so Java sees it as a static getLogConfig() method.
     */
    @JvmStatic
    val logConfig: LogPrinter
        get() = logcatPrinter

    /**
     * Java callers can reach the singleton through this field on the class.
     */
    @JvmField
    val instance: AppLogger = this

    fun currentPrintPolicy(): LogPrinter = logcatPrinter

    /**
     * This makes the same check as isLoggable, and both ask logcatPrinter directly.
     */
    fun shouldPrint(priority: Int, tag: String): Boolean = logcatPrinter.shouldPrint(priority, tag)

    override fun isLoggable(priority: Int, tag: String): Boolean = logcatPrinter.shouldPrint(priority, tag)

    /**
     * This passes an empty tag, whereas isDebugEnable passes the caller's tag to the same check.
     */
    val isDebug: Boolean
        get() = isLoggable(Log.DEBUG, "")

    val isError: Boolean
        get() = isLoggable(Log.ERROR, "")

    fun isVerboseLevel(): Boolean = isLoggable(Log.VERBOSE, "")

    fun isDebugLevel(): Boolean = isLoggable(Log.DEBUG, "")

    fun isWarnLevel(): Boolean = isLoggable(Log.WARN, "")

    fun isErrorLevel(): Boolean = isLoggable(Log.ERROR, "")

    fun isDebugEnable(tag: String): Boolean = isLoggable(Log.DEBUG, tag)

    // Lazy forms: the message is built only when the printer lets the level through.
    fun d(tag: String, msg: () -> String) {
        // For example, if DEBUG is filtered out for this tag, msg() is never invoked, so an
        // expensive string is never built; otherwise the base d(String, String) receives the built
        // text.
        if (isLoggable(Log.DEBUG, tag)) d(tag, msg())
    }

    fun D(tagName: String, msg: () -> String) = d(tagName, msg)

    fun debug(tag: String, msg: () -> String) = d(tag, msg)

    fun i(tag: String, msg: () -> String) {
        if (isLoggable(Log.INFO, tag)) i(tag, msg())
    }

    fun info(tag: String, msg: () -> String) = i(tag, msg)

    fun w(tag: String, msg: () -> String) {
        if (isLoggable(Log.WARN, tag)) w(tag, msg())
    }

    fun warn(tag: String, msg: () -> String) = w(tag, msg)

    fun e(tag: String, msg: () -> String) {
        if (isLoggable(Log.ERROR, tag)) e(tag, msg())
    }

    fun e(tag: String, throwable: Throwable?, msg: () -> String) {
        // The throwable moves from second place to last when passed to the base e overload.
        if (isLoggable(Log.ERROR, tag)) e(tag, msg(), throwable)
    }

    /** Warns under the simple name of [T] as tag. */
    inline fun <reified T> w(msg: String) = w(T::class.java.simpleName, msg)

    /**
     * The text is logged at debug exactly as given, with no formatting; jsonLogI and jsonLogE do
     * the same at info and error.
     */
    fun jsonLog(tag: String, msg: String) = d(tag, msg)

    fun jsonLogI(tag: String, msg: String) = i(tag, msg)

    fun jsonLogE(tag: String, msg: String) = e(tag, msg)

    /**
     * Despite its name, print is an info call, and every option is forwarded unchanged to the base
     * info overload.
     */
    fun print(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = info(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)

    // 暴露 LogcatPrinter 引用
    @JvmStatic
    fun getLogcatPrinter(): LogcatPrinter = logcatPrinter

    // LogSink 接口实现，委托到 dispatcher
    override fun logDebug(
        tag: String,
        msg: String,
        maskItem: Boolean,
        sensitiveMsg: String,
        stamp: Boolean,
        stackType: Int,
        byteShow: Boolean,
        throwable: Throwable?,
    ) {
        // This override makes no level check of its own and hands all eight arguments to the
        // dispatcher.
        dispatcher.logDebug(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)
    }

    override fun logInfo(
        tag: String,
        msg: String,
        maskItem: Boolean,
        sensitiveMsg: String,
        stamp: Boolean,
        stackType: Int,
        byteShow: Boolean,
        throwable: Throwable?,
    ) {
        dispatcher.logInfo(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)
    }

    override fun logWarning(
        tag: String,
        msg: String,
        maskItem: Boolean,
        sensitiveMsg: String,
        stamp: Boolean,
        stackType: Int,
        byteShow: Boolean,
        throwable: Throwable?,
    ) {
        dispatcher.logWarning(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)
    }

    override fun logError(
        tag: String,
        msg: String,
        maskItem: Boolean,
        sensitiveMsg: String,
        stamp: Boolean,
        stackType: Int,
        byteShow: Boolean,
        throwable: Throwable?,
    ) {
        dispatcher.logError(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)
    }

    /**
     * This carries no override modifier, so it is a separate entry point reached only by callers
     * that name logError2 directly.
     */
    fun logError2(
        tag: String,
        msg: String,
        maskItem: Boolean,
        sensitiveMsg: String,
        stamp: Boolean,
        stackType: Int,
        byteShow: Boolean,
        throwable: Throwable?,
    ) {
        dispatcher.logError2(tag, msg, maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)
    }
}
