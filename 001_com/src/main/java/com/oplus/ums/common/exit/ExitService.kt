/*
 * Ends the app's processes overnight while the screen is off, using a wake-up alarm that this
 * service re-arms on every start. initAutoExitAlarm first uploads any exit time left by an earlier
 * shutdown. It then arms the alarm only if no exit happened in the last three days and no alarm
 * was set in the last day. When the alarm fires, onStartCommand exits only after more than ten
 * minutes of screen-off. It stores a formatted time for tracking and an epoch time for the
 * three-day check. An atomic flag stops concurrent initAutoExitAlarm runs.
 */
package com.oplus.ums.common.exit

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.logD
import com.oplus.ums.common.logger.logE
import com.oplus.ums.common.logger.logI
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.SharedPrefsUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess

class ExitService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("SimpleDateFormat")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logD(TAG) { "onStartCommand." }
        // This runs before the action check, so a fired alarm schedules the next night's alarm
        // before deciding whether to exit.
        AutoExitScheduler.setAutoExitAlarm()
        val action = intent?.action
        logD(TAG) { "onStartCommand action: $action" }
        // A start without this action only re-arms the alarm.
        if (action == ACTION_AUTO_EXIT) {
            val pm = UmsEnv.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val interactive = pm.isInteractive
            // An interactive screen blocks the exit outright, and the alarm set above gives
            // another chance later.
            if (interactive) {
                logI(TAG, 10) { "screen is on, should not exit process." }
            } else {
                var shouldExit = false
                runCatching {
                    val time = System.currentTimeMillis()
                    // The value is read as epoch milliseconds stored as text. A missing or empty
                    // value leaves shouldExit false.
                    val lastTime = Settings.System.getString(this.contentResolver, "com.oplus.appmanager.last_screenoff")
                    logD(TAG) { "last screen off time: $lastTime, cur time: $time" }
                    if (lastTime.isNullOrEmpty().not()) {
                        // A non-numeric value throws here and is logged by onFailure, and the
                        // process keeps running.
                        val diff = time - lastTime!!.toLong()
                        // ten minutes
                        if (diff > 600000L) {
                            logI(TAG, 10) { "screen is off more than 10 minutes, should exit process." }
                            shouldExit = true
                        }
                    }
                }.onFailure { t -> logE(TAG) { "isExitScreenOn error: ${t.message}" } }
                if (shouldExit) {
                    logI(TAG, 10) { "need auto exit process." }
                    val curDate = Date(System.currentTimeMillis())
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // The track string is uploaded and cleared by the next initAutoExitAlarm. The
                    // epoch time written below blocks re-arming for three days.
                    SharedPrefsUtils.put(
                        context = UmsEnv.applicationContext,
                        key = EXIT_TIME_TRACK_KEY,
                        value = formatter.format(curDate),
                        commit = true
                    )
                    SharedPrefsUtils.put(
                        context = UmsEnv.applicationContext,
                        key = EXIT_TIME_KEY,
                        value = System.currentTimeMillis(),
                        commit = true
                    )
                    logI(TAG, 10) { "auto exit process." }
                    runCatching {
                        val activityManager =
                            (UmsEnv.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                        val appProcesses = activityManager.runningAppProcesses
                        if (appProcesses != null && appProcesses.isNotEmpty()) {
                            // Kills each listed process except this one, and then this one.
                            for (appProcess in appProcesses) {
                                if (appProcess.pid != Process.myPid()) {
                                    Process.killProcess(appProcess.pid)
                                }
                            }
                        }
                        Process.killProcess(Process.myPid())
                        // This only runs if killing this process above did not already end it.
                        exitProcess(0)
                    }.onFailure {
                        logE(TAG) { "exitProcess error: ${it.message}" }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    object AutoExitScheduler {
        fun initAutoExitAlarm() {
            logD(TAG) { "firstSetAutoExitAlarm." }
            // compareAndSet admits one caller at a time. Every path below resets the flag so that
            // a later call can run.
            if (!alarmSetting.compareAndSet(false, true)) {
                logD(TAG) { "anther thread is setting auto exit alarm." }
            } else {
                // The track string is non-empty only after an exit. Clearing it after the upload
                // stops the same exit from being sent again.
                var lastExitTimeTrack = SharedPrefsUtils.get(UmsEnv.applicationContext, EXIT_TIME_TRACK_KEY,
                    ""
                ) as String?
                if (lastExitTimeTrack.isNullOrEmpty()) {
                    logD(TAG) { "has uploaded exit process track." }
                } else {
                    logD(TAG) { "need upload exit process track." }
                    TrackUtil.uploadUbiquitousEvent(
                        UmsEnv.applicationContext,
                        EXIT_PROCESS_EVENT_ID,
                        mapOf(EXIT_TIME_FIELD_NAME to lastExitTimeTrack)
                    )
                    SharedPrefsUtils.put(
                        context = UmsEnv.applicationContext,
                        key = EXIT_TIME_TRACK_KEY,
                        value = ""
                    )
                }
                // Missing values read as 0, so on a fresh install both interval checks pass and
                // the alarm is armed.
                val lastSetTime = SharedPrefsUtils.get(UmsEnv.applicationContext, LAST_SET_TIME_KEY, 0L) as Long?
                val lastExitTime = SharedPrefsUtils.get(UmsEnv.applicationContext, EXIT_TIME_KEY, 0L) as Long?
                // three days
                if (System.currentTimeMillis() - (lastExitTime ?: 0L) < 259200000L) {
                    logD(TAG) { "Last exit time is less than the set interval." }
                    alarmSetting.compareAndSet(true, false)
                    return
                }
                // one day
                if (System.currentTimeMillis() - (lastSetTime ?: 0L) < 86400000L) {
                    logD(TAG) { "Last set time is less than the set interval." }
                    alarmSetting.compareAndSet(true, false)
                    return
                }
                logI(TAG) { "need set auto exit alarm." }
                // This records LAST_SET_TIME_KEY, which the one-day check above reads on the next
                // call.
                setAutoExitAlarm()
                alarmSetting.compareAndSet(true, false)
            }
        }

        fun getNextExitTime(): Long {
            val instance = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(TimeZone.getDefault().id)
            }
            // The hour is read in the device's local time zone.
            val h = instance[Calendar.HOUR_OF_DAY]
            logD(TAG) { "hour of day: $h" }
            // At 10:40, 2 - 10 is negative, so startT = 26 - 10 = 16 hours. Adding 0 to 3 random
            // hours places the alarm between 02:40 and 05:40 the next day. At 01:xx startT is 1,
            // and at 02:xx it is 0.
            var startT = START_TIME_HOUR - h
            if (startT < 0) {
                startT = 26 - h
            }
            logD(TAG) { "start time in hour: $startT" }
            // start hour plus a random offset of up to three hours
            val nextExitTime = Random().nextInt(10800000) + startT * 3600000 + System.currentTimeMillis()
            logI(TAG) { "The next time the exit task will be executed is $nextExitTime" }
            return nextExitTime
        }

        fun setAutoExitAlarm() {
            logD(TAG) { "setAutoExitAlarm." }
            runCatching {
                val intent = Intent(ACTION_AUTO_EXIT)
                intent.`package` = UmsEnv.applicationContext.packageName
                // FLAG_CANCEL_CURRENT replaces any earlier intent for this action, and cancel
                // drops its alarm, so only one exit alarm stays pending.
                val pendingIntent = this.let {
                    PendingIntent.getService(
                        UmsEnv.applicationContext, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }
                val alarmManager = UmsEnv.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextExitTime(), pendingIntent)
                // This is reached only if scheduling did not throw, so a failed attempt does not
                // hold off the next one-day retry.
                SharedPrefsUtils.put(UmsEnv.applicationContext, LAST_SET_TIME_KEY, System.currentTimeMillis())
            }.onFailure { t -> logE(TAG) { "setAutoExitAlarm error: ${t.message}" } }
        }
    }

    companion object {
        private const val TAG = "ExitService"
        private const val ACTION_AUTO_EXIT = "com.oplus.garsatia.ums.ACTION_AUTO_EXIT"
        private const val EXIT_TIME_TRACK_KEY = "last_exit_time_track"
        private const val EXIT_TIME_KEY = "last_exit_time"
        private const val LAST_SET_TIME_KEY = "last_set_time"
        private const val EXIT_PROCESS_EVENT_ID = "exit_process"
        private const val EXIT_TIME_FIELD_NAME = "time"
        private const val START_TIME_HOUR = 2

        /**
         * This flag is shared by every caller in the process.
         */
        private val alarmSetting = AtomicBoolean(false)
    }
}
