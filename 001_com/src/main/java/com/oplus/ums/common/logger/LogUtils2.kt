package com.oplus.ums.common.logger

import android.database.ContentObserver
import android.os.Handler
import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.system.SystemPropertyUtils
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.utrace.sdk.ULog
import com.oplus.utrace.sdk.UTraceApp

object LogUtils2 {
    private const val PANTA_SUGG = "panta-sugg(16050021-full-domestic-release): "

    @JvmField
    val logger = Logger2()

    @JvmField
    var enabled = SystemPropertyUtils.getBoolean(SystemPropertyUtils.LOG_SWITCH_KEY)

    @JvmField
    var observer: LogSwitchObserver? = null

    class LogSwitchObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            ULog.i("LogUtils", "Log state onChange.")
            LogFacade.refreshLogState()
        }
    }

    object LogFacade {
        @JvmStatic
        fun refreshLogState() {
            val result = SystemPropertyUtils.getBoolean(SystemPropertyUtils.LOG_SWITCH_KEY)
            enabled = result
            // 1 lets every level through, otherwise only info and above
            Logger2.defaultLevel = if (result) 1 else Log.INFO
            ULog.d("LogUtils", "Log state is set to $result.")

            LogSwitchStatusDispatcher.dispatchLogSwitchStatus(LogUtils2.enabled)

            UTraceApp.setFlag(3, if (enabled) 1 else 0)
        }

        @JvmStatic
        fun verboseMigration(message: String) {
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
            val prefixedMsg = "$PANTA_SUGG$message"
            logger.info(level, tag, prefixedMsg)
        }

        @JvmStatic
        fun infoDefault(tag: String, message: String) {
            infoAtLevel(10, tag, message)
        }


        @JvmStatic
        fun infoIfEnabled(tag: String, message: String) {
            if (!ApplicationUtil.isReleaseBuild(UmsEnv.getApplicationContext())) {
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

    }


}
