/*
 * Tracks whether usage-statistics authorization is granted and decides when to ask the user again.
 * isAuthed queries UsageCalculatorManager and mirrors the result into the shared authRequired
 * flag. shouldReauth builds on isAuthed, reading and rewriting a last-auth timestamp kept in
 * shared preferences under a single key. The singleton's initializer sets up
 * UsageCalculatorManager with the application context on first access, so that setup has happened
 * before any method body here runs.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import android.app.Application
import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.usagecalculate.UsageCalculatorManager
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import app.log.AppLogger

object UsageDurationAuthUtil {

    /**
     * Runs once when the object is first touched, so the manager is initialized before any method
     * here queries it.
     */
    init {
        UsageCalculatorManager.instance().init(UmsEnv.applicationContext as Application)
    }

    private const val AUTH_TIME_KEY = "usage_app_last_auth_time"

    /**
     * Set to true whenever isAuthed finds no authorization, and to false otherwise; Java reads it
     * as a static field.
     */
    @JvmField
    val authRequired: AtomicBoolean = AtomicBoolean(false)

    @JvmStatic
    fun getLastAuthTime(): Long {
        synchronized(UsageDurationAuthUtil::class.java) {
            return try {
                val time: Long = (SharedPrefsUtils.get(
                    UmsEnv.applicationContext, AUTH_TIME_KEY, 0L
                ) ?: 0L)

                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.d(TAG, "getLastTime() time:$time")
                }
                time
            } catch (e: Throwable) {
                if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.e(TAG, "saveLastTime error:$e")
                }
                // Any read failure is treated like a missing value, which shouldReauth handles as
                // never saved.
                0L

            }
        }
    }

    @JvmStatic
    @Synchronized
    fun isAuthed(): Boolean {
        val isAuthed = UsageCalculatorManager.instance().isAuthorized()
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "isAuthed:$isAuthed")
        }
        if (!isAuthed) {
            authRequired.set(true)
        } else {
            authRequired.set(false)
        }
        return isAuthed
    }

    /**
     * 判断是否需要重新授权，8天或者同一天算为未授权
     *
     * @return
     */
    @JvmStatic
    @Synchronized
    fun shouldReauth(): Boolean {
        if (isAuthed()) {
            return false
        }
        val lastTime = getLastAuthTime()

        // 计算与上次获取的时间距离
        val now = System.currentTimeMillis()
        var outInterval = false
        var isToday = false
        // A zero timestamp means nothing was saved yet, so both checks stay false.
        if (lastTime > 0) {
            val timeDiff = now - lastTime
            //是否超过8天还是没授权
            outInterval = timeDiff > 8 * 24 * 60 * 60 * 1000
            //是否同一天
            isToday = Instant.ofEpochMilli(lastTime).atZone(ZoneId.systemDefault())
                .toLocalDate() == LocalDate.now(ZoneId.systemDefault())
        }
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "outInterval:$outInterval,isToday:$isToday,lastTime:$lastTime")
        }

        // Example: a timestamp saved 3 days ago returns false without touching the timestamp. One
        // saved 9 days ago, saved earlier today, or never saved returns true and stores now,
        // restarting the 8-day window.
        if (lastTime <= 0 || isToday) {
            saveLastAuthTime(now)
            return true
        } else {
            if (outInterval) {
                saveLastAuthTime(now)
            }
            return outInterval
        }
    }

    @JvmStatic
    @Synchronized
    fun saveLastAuthTime(time: Long) {
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "saveLastTime time:$time")
        }
        runCatching {
            SharedPrefsUtils.put(UmsEnv.applicationContext, AUTH_TIME_KEY, time)
        }.onFailure {
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "saveLastTime error:$it")
            }
        }
    }
}

private const val TAG = "UsageDurationAuthUtil"
