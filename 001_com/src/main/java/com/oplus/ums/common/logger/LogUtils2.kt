/*
 * Static logging front end over ULog with a global switch. enabled is read from a system property
 * when the class loads, and init registers LogSwitchObserver so that each change to the switch URI
 * runs LogFacade.refreshLogState. That refresh re-reads the property, updates enabled and
 * Logger2.defaultLevel, and tells the dispatcher and UTraceApp. Every write goes through the
 * shared Logger2, whose logIfLevel compares the call's Android level with defaultLevel; only then
 * is the message formatted and sent to ULog. The many short names are aliases that end in the d,
 * i, w or e families or in LogFacade, and releaseUtils undoes init's registration.
 */
package com.oplus.ums.common.logger

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.system.SystemPropertyUtils
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.utrace.sdk.ULog
import com.oplus.utrace.sdk.UTraceApp

class LogUtils2 {
    companion object {
        /**
         * Put in front of the message by the Prefixed methods and by LogFacade.infoAtLevel, and so
         * by every call that reaches infoAtLevel.
         */
        private const val PANTA_SUGG = "panta-sugg(16050021-full-domestic-release): "

        /**
         * Shared Logger2 with no tag and no label, so formatMessage adds nothing before the text
         * except, for debug lines, the thread name.
         */
        @JvmField
        val logger = Logger2()

        /**
         * Read once when the companion is initialised and rewritten by refreshLogState. The level
         * checks use Logger2.defaultLevel, not this flag, so writing it directly does not change
         * which lines are written. Until the first refresh, defaultLevel keeps its initial 1 and
         * every level passes.
         */
        @JvmField
        var enabled = SystemPropertyUtils.getBoolean(SystemPropertyUtils.LOG_SWITCH_KEY)

        /**
         * Non-null once init has registered; init tests it so repeated calls register at most one
         * observer, and releaseUtils sets it back to null.
         */
        @JvmField
        var observer: LogSwitchObserver? = null

        /** Tag of the calls that name none. */
        private const val DEFAULT_TAG = "LogUtils"

        /** Context the log switch observer is registered with; releaseUtils unregisters it there. */
        @SuppressLint("StaticFieldLeak")
        private var observerContext: Context? = null

        /**
         * isDebugEnable, isDebug and debugEnabled all return enabled, the switch flag, not the
         * level threshold that decides which lines are written.
         */
        @JvmStatic
        val isDebugEnable: Boolean
            get() = enabled

        @JvmStatic
        val isDebug: Boolean
            get() = enabled

        @JvmStatic
        val debugEnabled: Boolean
            get() = enabled

        /** Registers the log switch observer once and applies the current switch state. */
        @JvmStatic
        fun init() = init(UmsEnv.applicationContext)

        /**
         * Registration is skipped after the first call, so a later context is not stored; the
         * first context stays held in observerContext until releaseUtils.
         */
        @JvmStatic
        fun init(context: Context) {
            if (observer == null) {
                // The handler uses the main looper, so onChange and the refresh it triggers run on
                // the main thread.
                val switchObserver = LogSwitchObserver(Handler(Looper.getMainLooper()))
                // notifyForDescendants is false, so only changes reported for this exact URI reach
                // the observer.
                context.contentResolver.registerContentObserver(LogSwitchUris.logSwitchUri, false, switchObserver)
                observer = switchObserver
                observerContext = context
            }
            // Runs on every call, including repeat ones, so init also re-reads the switch property
            // and resets the level threshold.
            LogFacade.refreshLogState()
        }

        @JvmStatic
        fun releaseUtils() {
            // Unregisters through the context saved at registration; if init never ran, both
            // fields are null and nothing happens. Clearing observer lets a later init register
            // again.
            observer?.let { observerContext?.contentResolver?.unregisterContentObserver(it) }
            observer = null
            observerContext = null
        }

        // Verbose: written only while the log switch lets every level through.
        @JvmStatic
        fun v(tag: String, message: String?) = logger.logIfLevel(Log.VERBOSE) {
            // Runs only when logIfLevel lets VERBOSE (2) through, which needs defaultLevel 1; a
            // null message is written as the text "null".
            ULog.v(tag, logger.formatMessage(message = "$message"))
        }

        /**
         * msg() runs only when VERBOSE passes, and the string form of v then checks the level a
         * second time before writing.
         */
        @JvmStatic
        fun v(tag: String, msg: () -> Any?) = logger.logIfLevel(Log.VERBOSE) { v(tag, "${msg()}") }

        @JvmStatic
        fun verbose(tag: String, message: String?) = v(tag, message)

        @JvmStatic
        fun verboseMigration(message: String) = LogFacade.verboseMigration(message)

        // Debug: a lambda message is built only when debug lines are written.
        @JvmStatic
        fun d(tag: String, message: String?) = logger.debug(tag, "$message")

        /**
         * msg() runs only when DEBUG (3) passes. The string form of d then goes through
         * logger.debug, whose LogTask puts the current thread name in front. With the switch off
         * the threshold is Log.INFO (4), so 3 is dropped and msg() is never called.
         */
        @JvmStatic
        fun d(tag: String, msg: () -> Any?) = logger.logIfLevel(Log.DEBUG) { d(tag, "${msg()}") }

        @JvmStatic
        fun debug(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun debug(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun debugLazy(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun dLazy(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun logD(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun logD(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun logd(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun logDebug(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun logDebug(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun logLazy(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun lazy(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun lazyLog(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun logTask(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun printLazy(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun deferred(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun submit(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun register(tag: String, msg: () -> Any?) = d(tag, msg)

        /**
         * Writes under DEFAULT_TAG.
         */
        @JvmStatic
        fun record(msg: () -> Any?) = d(DEFAULT_TAG, msg)

        @JvmStatic
        fun log(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun log(tag: String, msg: () -> Any?) = d(tag, msg)

        @JvmStatic
        fun log(message: String?) = d(DEFAULT_TAG, message)

        /** The value is appended to the message as it is, with no separator. */
        @JvmStatic
        fun log(message: String, value: Int, tag: String) = d(tag, message + value)

        @JvmStatic
        fun logMessage(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun print(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun print(message: String?) = d(DEFAULT_TAG, message)

        @JvmStatic
        fun printDetail(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun sensitive(tag: String, message: String?) = d(tag, message)

        @JvmStatic
        fun debugPrefixed(tag: String, message: String) = LogFacade.debugPrefixed(tag, message)

        // Info: written whatever the log switch says.
        @JvmStatic
        fun i(tag: String, message: String?) = logger.info(10, tag, "$message")

        /**
         * maxLines caps how many 1500-character pieces formatMessage keeps; the two-argument i
         * passes 10. Logger2.info names this argument level, but it only reaches formatMessage as
         * maxLines. INFO (4) passes both thresholds that refreshLogState sets, 1 and Log.INFO.
         */
        @JvmStatic
        fun i(tag: String, message: String?, maxLines: Int) = logger.info(maxLines, tag, "$message")

        /**
         * msg() is called before any level check, unlike the debug and verbose lambdas.
         */
        @JvmStatic
        fun i(tag: String, msg: () -> Any?) = i(tag, "${msg()}")

        /**
         * withCause folds the stack trace into the message text, so formatMessage shapes it and,
         * like any text, cuts it after ten 1500-character pieces.
         */
        @JvmStatic
        fun i(tag: String, throwable: Throwable?, msg: () -> Any?) = i(tag, withCause(msg, throwable))

        @JvmStatic
        fun i(message: String?) = i(DEFAULT_TAG, message)

        @JvmStatic
        fun info(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun info(tag: String, msg: () -> Any?) = i(tag, msg)

        @JvmStatic
        fun info(message: String?) = i(DEFAULT_TAG, message)

        @JvmStatic
        fun infoLazy(tag: String, msg: () -> Any?) = i(tag, msg)

        @JvmStatic
        fun logInfo(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun logI(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun infoTag(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun notice(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun important(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun always(tag: String, message: String?) = i(tag, message)

        @JvmStatic
        fun printLine(message: String?) = i(DEFAULT_TAG, message)

        /**
         * Unlike i(tag, message, maxLines), this path puts PANTA_SUGG in front of the message
         * before the maxLines cap is applied.
         */
        @JvmStatic
        fun log(maxLines: Int, tag: String, message: String) = LogFacade.infoAtLevel(maxLines, tag, message)

        @JvmStatic
        fun infoAtLevel(maxLines: Int, tag: String, message: String) = LogFacade.infoAtLevel(maxLines, tag, message)

        /**
         * Same as infoAtLevel with maxLines 10, prefix included.
         */
        @JvmStatic
        fun infoAtLevel(tag: String, message: String) = LogFacade.infoDefault(tag, message)

        @JvmStatic
        fun infoAtLevelUser(tag: String, message: String) = LogFacade.infoDefault(tag, message)

        /**
         * Gated on the build type, not on the log switch: LogFacade skips the write when
         * ApplicationUtil reports a release build.
         */
        @JvmStatic
        fun infoIfEnabled(tag: String, message: String) = LogFacade.infoIfEnabled(tag, message)

        // Warn
        @JvmStatic
        fun w(tag: String, message: String?) = LogFacade.warn(tag, "$message")

        /**
         * msg() is evaluated before the WARN check in LogFacade.warn.
         */
        @JvmStatic
        fun w(tag: String, msg: () -> Any?) = w(tag, "${msg()}")

        @JvmStatic
        fun warn(tag: String, message: String?) = w(tag, message)

        @JvmStatic
        fun warn(tag: String, msg: () -> Any?) = w(tag, msg)

        @JvmStatic
        fun warn(message: String?) = w(DEFAULT_TAG, message)

        @JvmStatic
        fun logW(tag: String, message: String?) = w(tag, message)

        @JvmStatic
        fun logWarn(tag: String, message: String?) = w(tag, message)

        @JvmStatic
        fun logWarning(tag: String, message: String?) = w(tag, message)

        /**
         * A null throwable falls back to the plain warn. Otherwise LogWarnTask passes the
         * throwable to ULog.w as its own argument, and only the message goes through
         * formatMessage.
         */
        @JvmStatic
        fun w(tag: String, message: String?, throwable: Throwable?) =
            if (throwable == null) w(tag, message) else LogFacade.warnThrowable(tag, "$message", throwable)

        @JvmStatic
        fun warnPrefixed(tag: String, message: String) = LogFacade.warnPrefixed(tag, message)

        @JvmStatic
        fun warnThrowable(tag: String, message: String, throwable: Throwable) = LogFacade.warnThrowable(tag, message, throwable)

        // Error
        @JvmStatic
        fun e(tag: String, message: String?) = logger.error(tag, "$message")

        /**
         * Same split as the warn form: with no throwable this is a plain error line; otherwise
         * LogErrorThrowableTask hands the throwable to ULog.e beside the formatted message.
         */
        @JvmStatic
        fun e(tag: String, message: String?, throwable: Throwable?) =
            if (throwable == null) e(tag, message) else LogFacade.errorThrowable(tag, "$message", throwable)

        @JvmStatic
        fun e(tag: String, msg: () -> Any?) = e(tag, "${msg()}")

        @JvmStatic
        fun e(tag: String, throwable: Throwable? = null, msg: () -> Any?) = e(tag, "${msg()}", throwable)

        @JvmStatic
        fun e(message: String?) = e(DEFAULT_TAG, message)

        @JvmStatic
        fun error(tag: String, message: String?) = e(tag, message)

        @JvmStatic
        fun error(tag: String, message: String?, throwable: Throwable?) = e(tag, message, throwable)

        @JvmStatic
        fun error(tag: String, msg: () -> Any?) = e(tag, msg)

        @JvmStatic
        fun error(message: String?) = e(DEFAULT_TAG, message)

        /**
         * throwable.message may be null, and e then writes it as the text "null".
         */
        @JvmStatic
        fun error(tag: String, throwable: Throwable) = e(tag, throwable.message, throwable)

        @JvmStatic
        fun errorWithCause(tag: String, message: String?, throwable: Throwable?) = e(tag, message, throwable)

        @JvmStatic
        fun logThrowable(tag: String, message: String?, throwable: Throwable?) = e(tag, message, throwable)

        @JvmStatic
        fun exception(tag: String, throwable: Throwable) = e(tag, throwable.message, throwable)

        @JvmStatic
        fun logE(tag: String, message: String?) = e(tag, message)

        @JvmStatic
        fun logError(tag: String, message: String?) = e(tag, message)

        /** Takes its arguments in the order message, cause, tag; the cause is appended to the message. */
        @JvmStatic
        fun logError(message: String, throwable: Throwable?, tag: String) = e(tag, message + throwable)

        @JvmStatic
        fun errorTag(tag: String, message: String?) = e(tag, message)

        @JvmStatic
        fun printError(tag: String, message: String?) = e(tag, message)

        @JvmStatic
        fun fe(tag: String, msg: String?) = e(tag, msg)

        @JvmStatic
        fun errorPrefixed(tag: String, message: String) = LogFacade.errorPrefixed(tag, message)

        // Text shaping for messages that may be long: split into lines, at most ten of them.
        @JvmStatic
        fun formatMessage(text: String): String = logger.formatMessage(message = text)

        /**
         * formatLogText, sanitize and formatForLog all return formatMessage's result. Text up to
         * 1500 characters comes back as it is; longer text is split into 1500-character lines
         * joined by newlines, and anything past ten lines is dropped.
         */
        @JvmStatic
        fun formatLogText(text: String): String = formatMessage(text)

        @JvmStatic
        fun sanitize(text: String): String = formatMessage(text)

        @JvmStatic
        fun formatForLog(text: String, tag: String): String = formatMessage(text)

        /**
         * Example: "sync failed" with an IOException gives "sync failed, " followed by the full
         * stack trace text; with a null throwable only msg() is used.
         */
        private fun withCause(msg: () -> Any?, throwable: Throwable?): String =
            if (throwable == null) "${msg()}" else "${msg()}, ${throwable.stackTraceToString()}"

    }

    /**
     * Observer that init registers on the log switch URI; the handler it is built with decides the
     * thread onChange runs on.
     */
    class LogSwitchObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            ULog.i("LogUtils", "Log state onChange.")
            // Each change notice re-reads the property rather than using selfChange, so repeated
            // notices just reapply the same state.
            LogFacade.refreshLogState()
        }
    }

    /**
     * Holds the level-gated writes that the LogUtils2 aliases and the property refresh delegate
     * to; it reads and writes the companion's enabled flag and shared logger.
     */
    object LogFacade {
        @JvmStatic
        fun refreshLogState() {
            // enabled and defaultLevel are updated before the dispatcher and UTraceApp are called,
            // so both are given the value just stored.
            val result = SystemPropertyUtils.getBoolean(SystemPropertyUtils.LOG_SWITCH_KEY)
            // Example: a false property gives defaultLevel Log.INFO (4), so verbose (2) and debug
            // (3) are dropped while info, warn and error are written; true gives 1 and every level
            // passes.
            enabled = result
            // 1 lets every level through, otherwise only info and above
            Logger2.defaultLevel = if (result) 1 else Log.INFO
            // Written straight to ULog.d, not through logIfLevel, so the threshold just set does
            // not filter it.
            ULog.d("LogUtils", "Log state is set to $result.")

            LogSwitchStatusDispatcher.dispatchLogSwitchStatus(LogUtils2.enabled)

            // Passes the switch to UTraceApp flag 3 as 1 or 0.
            UTraceApp.setFlag(3, if (enabled) 1 else 0)
        }

        @JvmStatic
        fun verboseMigration(message: String) {
            // Verbose line under the fixed tag UMS.DatabaseMigration; the message is formatted
            // only when VERBOSE passes.
            logger.logIfLevel(Log.VERBOSE) {
                ULog.v("UMS.DatabaseMigration", logger.formatMessage(message = message))
            }
        }

        @JvmStatic
        fun debug(tag: String, message: String) {
            logger.debug(tag, message)
        }

        @JvmStatic
        fun debugPrefixed(tag: String, message: String) {
            val prefixedMsg = "$PANTA_SUGG$message"
            debug(tag, prefixedMsg)
        }

        @JvmStatic
        fun error(tag: String, message: String) {
            logger.error(tag, message)
        }

        @JvmStatic
        fun errorThrowable(tag: String, message: String, throwable: Throwable) {
            // The task object is built on every call, but it writes only if ERROR passes the
            // threshold.
            logger.logIfLevel(
                Log.ERROR,
                LogErrorThrowableTask(tag, logger, message, throwable)
            )
        }

        @JvmStatic
        fun errorPrefixed(tag: String, message: String) {
            val prefixedMsg = "$PANTA_SUGG$message"
            error(tag, prefixedMsg)
        }

        @JvmStatic
        fun errorPrefixedThrowable(tag: String, message: String, throwable: Throwable) {
            val prefixedMsg = "$PANTA_SUGG$message"
            errorThrowable(tag, prefixedMsg, throwable)
        }

        @JvmStatic
        fun info(tag: String, message: String) {
            logger.info(10, tag, message)
        }

        @JvmStatic
        fun infoAtLevel(level: Int, tag: String, message: String) {
            // level is the line cap handed to formatMessage. The prefix is added first, so it
            // counts toward the 1500-character pieces.
            val prefixedMsg = "$PANTA_SUGG$message"
            logger.info(level, tag, prefixedMsg)
        }

        @JvmStatic
        fun infoDefault(tag: String, message: String) {
            infoAtLevel(10, tag, message)
        }


        @JvmStatic
        fun infoIfEnabled(tag: String, message: String) {
            // Reads UmsEnv.applicationContext on each call to ask ApplicationUtil whether this is
            // a release build.
            if (!ApplicationUtil.isReleaseBuild(UmsEnv.applicationContext)) {
                info(tag, message)
            }
        }

        @JvmStatic
        fun warnThrowable(tag: String, message: String, throwable: Throwable) {
            logger.logIfLevel(Log.WARN, LogWarnTask(tag, message, throwable))
        }

        @JvmStatic
        fun warnPrefixed(tag: String, message: String) {
            val prefixedMsg = "$PANTA_SUGG$message"
            // The prefixed text is built on every call, but formatting and the write happen only
            // when WARN passes.
            logger.logIfLevel(Log.WARN) {
                ULog.w("$tag", logger.formatMessage(message = prefixedMsg))
            }
        }

        @JvmStatic
        fun warn(tag: String, message: String) {
            logger.logIfLevel(Log.WARN) {
                ULog.w("$tag", logger.formatMessage(message = message))
            }
        }

        @JvmStatic
        fun d(tag: String, message: String) = debug(tag, message)

        @JvmStatic
        fun i(tag: String, message: String) = info(tag, message)

        @JvmStatic
        fun w(tag: String, message: String) = warn(tag, message)

        @JvmStatic
        fun e(tag: String, message: String) = error(tag, message)

        @JvmStatic
        fun printLog(maxLines: Int, tag: String, message: String) = infoAtLevel(maxLines, tag, message)
    }


}

/**
 * logD keeps msg lazy until the debug check. logI, logW and logE evaluate it before any check, and
 * logI defaults maxLines to 10.
 */
fun logD(tag: String, msg: () -> Any?) = LogUtils2.d(tag, msg)

fun logI(tag: String, maxLines: Int = 10, msg: () -> Any?) = LogUtils2.i(tag, "${msg()}", maxLines)

fun logW(tag: String, msg: () -> Any?) = LogUtils2.w(tag, msg)

fun logE(tag: String, msg: () -> Any?) = LogUtils2.e(tag, msg)
