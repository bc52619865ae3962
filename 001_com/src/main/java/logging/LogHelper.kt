/*
 * Funnels every sink log call into write, which picks one of the sink's four level methods by an
 * android.util.Log priority. The short helpers, the sink extensions and Logger2 go through route,
 * which turns the message into text and fills in the sink defaults. The full error form hands its
 * arguments straight to write. The defaulting forms first pass through writeWithDefaults, where
 * each set mask bit resets one argument, so a mask of 8 keeps every given argument but turns the
 * sensitive text into "". Verbose calls have no sink level of their own and land at debug.
 * formatMessage, log and logError write to android.util.Log directly and reach no sink.
 */
package logging

import android.util.Log
import java.util.Locale
import com.oplus.pantanal.log.common.LogSink

/**
 * Calls on any LogSink with the sink's defaults: no mask, no sensitive text, no stamp, depth 1, no
 * byte view and no throwable. Each helper takes the sink first; the extensions take it as receiver.
 */
class LogHelper {

    companion object {
        /**
         * A null message reaches the sink as the text "null", since Kotlin's toString on null
         * gives that, so info(sink, "T", null) ends as sink.logInfo("T", "null", false, "", false,
         * 1, false, null).
         */
        private fun route(sink: LogSink, level: Int, tag: String, msg: String?, throwable: Throwable? = null) =
            write(sink, level, tag, msg.toString(), false, "", false, 1, false, throwable)

        /**
         * This is the one place that calls the sink, so a new level must get its own branch in the
         * when below or it lands on logError.
         */
        private fun write(
            sink: LogSink, level: Int, tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?,
            stamp: Boolean, stackType: Int, byteShow: Boolean, throwable: Throwable?,
        ) {
            // A null sensitive text from the full error form, or from writeWithDefaults when bit 8
            // is clear, reaches the sink as "".
            val sensitive = sensitiveMsg ?: ""
            // Levels 3, 4 and 5 get their own sink call, while 6 and any other number fall to
            // logError, so a helper passing 2 would still log as an error.
            when (level) {
                DEBUG -> sink.logDebug(tag, msg, maskItem, sensitive, stamp, stackType, byteShow, throwable)
                INFO -> sink.logInfo(tag, msg, maskItem, sensitive, stamp, stackType, byteShow, throwable)
                WARNING -> sink.logWarning(tag, msg, maskItem, sensitive, stamp, stackType, byteShow, throwable)
                else -> sink.logError(tag, msg, maskItem, sensitive, stamp, stackType, byteShow, throwable)
            }
        }

        /**
         * The defaulting form of a sink call: bits 2..7 of [mask] stand for maskItem, sensitiveMsg,
         * stamp, stackType, byteShow and throwable, and each set bit replaces that argument by its
         * default (false, "", false, 1, false, null).
         */
        private fun writeWithDefaults(
            sink: LogSink, level: Int, tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?,
            stamp: Boolean, stackType: Int, byteShow: Boolean, throwable: Throwable?, mask: Int,
        ) = write(
            sink, level, tag, msg,
            if (mask and 4 != 0) false else maskItem,
            if (mask and 8 != 0) "" else sensitiveMsg,
            if (mask and 16 != 0) false else stamp,
            if (mask and 32 != 0) 1 else stackType,
            if (mask and 64 != 0) false else byteShow,
            if (mask and 128 != 0) null else throwable,
        )

        /**
         * These match android.util.Log's DEBUG, INFO, WARN and ERROR priorities, and write
         * compares against them, so changing one moves helpers to a different sink call.
         */
        private const val DEBUG = 3
        private const val INFO = 4
        private const val WARNING = 5
        /**
         * write has no branch for ERROR and reaches logError through its else branch.
         */
        private const val ERROR = 6

        @JvmStatic
        fun info(sink: LogSink, tag: String, msg: String?) = route(sink, INFO, tag, msg)

        @JvmStatic
        fun debug(sink: LogSink, tag: String, msg: String?) = route(sink, DEBUG, tag, msg)

        @JvmStatic
        fun error(sink: LogSink, tag: String, msg: String?) = route(sink, ERROR, tag, msg)

        @JvmStatic
        fun warn(sink: LogSink, tag: String, msg: String?) = route(sink, WARNING, tag, msg)

        /**
         * The sink has no verbose call, so verbose writes at debug level.
         */
        @JvmStatic
        fun verbose(sink: LogSink, tag: String, msg: String?) = route(sink, DEBUG, tag, msg)

        @JvmStatic
        fun d(sink: LogSink, tag: String, msg: String?) = route(sink, DEBUG, tag, msg)

        @JvmStatic
        fun e(sink: LogSink, tag: String, msg: String?) = route(sink, ERROR, tag, msg)

        /**
         * Unlike the short helpers, this form defaults no argument; only a null sensitive text
         * turns into "".
         */
        @JvmStatic
        fun error(
            sink: LogSink, tag: String, msg: String?, maskItem: Boolean, sensitiveMsg: String?, stamp: Boolean,
            stackType: Int, byteShow: Boolean, throwable: Throwable?,
        ) = write(sink, ERROR, tag, msg.toString(), maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable)

        /** [format] filled with [args] in [locale] (the default one when null); without args, the text as is. */
        @JvmStatic
        fun formatMessage(locale: Locale?, format: String, vararg args: Any?): String =
            if (args.isEmpty()) format else String.format(locale ?: Locale.getDefault(), format, *args)

        /** Logs [format] filled with [args] at debug level, see formatMessage. */
        @JvmStatic
        fun log(tag: String, format: String, vararg args: Any?) = Log.d(tag, formatMessage(null, format, *args))

        /** Logs an error under [tag]; the message comes first here. */
        @JvmStatic
        fun logError(msg: String?, throwable: Throwable?, tag: String) =
            Log.e(tag, msg.toString(), throwable)

        /**
         * As an extension this compiles to a method that takes the sink first, which is the same
         * JVM signature as the sink-first helper of the same name, so each extension needs its own
         * JVM name.
         */
        @JvmName("debugOn")
        fun LogSink.debug(tag: String, msg: String?) = route(this, DEBUG, tag, msg)

        @JvmName("infoOn")
        fun LogSink.info(tag: String, msg: String?) = route(this, INFO, tag, msg)

        @JvmName("errorOn")
        fun LogSink.error(tag: String, msg: String?) = route(this, ERROR, tag, msg)

        @JvmName("warnOn")
        fun LogSink.warn(tag: String, msg: String?) = route(this, WARNING, tag, msg)

        /**
         * warning and warn make the same call.
         */
        @JvmName("warningOn")
        fun LogSink.warning(tag: String, msg: String?) = route(this, WARNING, tag, msg)

        @JvmName("verboseOn")
        fun LogSink.verbose(tag: String, msg: String?) = route(this, DEBUG, tag, msg)

        @JvmName("logOn")
        fun LogSink.log(tag: String, msg: String?) = route(this, DEBUG, tag, msg)

        /**
         * logMessage writes at info level, not at debug like log.
         */
        @JvmName("logMessageOn")
        fun LogSink.logMessage(tag: String, msg: String?) = route(this, INFO, tag, msg)

        @JvmName("logDOn")
        fun LogSink.logD(tag: String, msg: String?) = route(this, DEBUG, tag, msg)

        @JvmName("logIOn")
        fun LogSink.logI(tag: String, msg: String?) = route(this, INFO, tag, msg)

        @JvmName("logWOn")
        fun LogSink.logW(tag: String, msg: String?) = route(this, WARNING, tag, msg)

        @JvmName("logEOn")
        fun LogSink.logE(tag: String, msg: String?) = route(this, ERROR, tag, msg)

        @JvmName("logDebugOn")
        fun LogSink.logDebug(tag: String, msg: String?) = route(this, DEBUG, tag, msg)

        @JvmName("logInfoOn")
        fun LogSink.logInfo(tag: String, msg: String?) = route(this, INFO, tag, msg)

        @JvmName("logWarnOn")
        fun LogSink.logWarn(tag: String, msg: String?) = route(this, WARNING, tag, msg)

        @JvmName("logErrorOn")
        fun LogSink.logError(tag: String, msg: String?) = route(this, ERROR, tag, msg)

        /**
         * logVerbose, like verbose, writes at debug level.
         */
        @JvmName("logVerboseOn")
        fun LogSink.logVerbose(tag: String, msg: String?) = route(this, DEBUG, tag, msg)
    }

    /** Sink-first helpers. */
    object Logger2 {
        /**
         * Unlike the companion's short helpers, these pass an optional throwable on to the sink,
         * which is null when it is left out.
         */
        @JvmStatic
        fun debug(sink: LogSink, tag: String, msg: String?, throwable: Throwable? = null) = route(sink, DEBUG, tag, msg, throwable)

        @JvmStatic
        fun info(sink: LogSink, tag: String, msg: String?, throwable: Throwable? = null) = route(sink, INFO, tag, msg, throwable)

        @JvmStatic
        fun warn(sink: LogSink, tag: String, msg: String?, throwable: Throwable? = null) = route(sink, WARNING, tag, msg, throwable)

        @JvmStatic
        fun error(sink: LogSink, tag: String, msg: String?, throwable: Throwable? = null) = route(sink, ERROR, tag, msg, throwable)

        /**
         * log writes at debug level.
         */
        @JvmStatic
        fun log(sink: LogSink, tag: String, msg: String?, throwable: Throwable? = null) = route(sink, DEBUG, tag, msg, throwable)

        /** The defaulting form, see writeWithDefaults; [marker] is unused. */
        @JvmStatic
        fun error(
            sink: LogSink, tag: String, msg: String?, maskItem: Boolean, sensitiveMsg: String?, stamp: Boolean,
            stackType: Int, byteShow: Boolean, throwable: Throwable?, mask: Int, marker: Any?,
        ) = writeWithDefaults(sink, ERROR, tag, msg.toString(), maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable, mask)

        /** The defaulting form, see writeWithDefaults; [marker] is unused. */
        @JvmStatic
        fun log(
            sink: LogSink, tag: String, msg: String?, maskItem: Boolean, sensitiveMsg: String?, stamp: Boolean,
            stackType: Int, byteShow: Boolean, throwable: Throwable?, mask: Int, marker: Any?,
        ) = writeWithDefaults(sink, DEBUG, tag, msg.toString(), maskItem, sensitiveMsg, stamp, stackType, byteShow, throwable, mask)
    }
}
