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
object AppLogger : LogSink {
    // Logcat 输出
    private val logcatPrinter: LogcatPrinter

    // DeferredActionCallback 将 logXxx() 分发到注册的 printer
    private val dispatcher: DeferredActionCallback

    /**
     * Runs once, on first access to AppLogger, so the first log call of any kind pays for building
     * the printer chain.
     */
    init {
        // Debug level and above pass, and file output is disabled, so these messages reach logcat
        // only through the printer built below.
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
        // The dispatcher forwards only to printers in this list. With logcatPrinter as its sole
        // entry, every message goes to logcat and nowhere else.
        dispatcher.printers.addAll(arrayOf<LogPrinter>(logcatPrinter))

        // This startup line goes straight through ULog and bypasses the dispatcher, so the printer
        // config above does not apply to it.
        ULog.i("UMS_AF", "AFLog begin to init,appVersion=16.50.21,commitHash=d1da4a6,date=260312 ")
    }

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
        // Every override passes all eight arguments through unchanged. Masking and level filtering
        // happen in the dispatcher's printers, not here.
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
     * This is not a LogSink member, so it is reachable only through AppLogger itself. It routes to
     * logError2 rather than logError.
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
