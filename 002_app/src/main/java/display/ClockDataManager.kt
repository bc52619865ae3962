/*
 * Turns target time strings into clock text for registered listeners and drives the refresh that
 * keeps that text current. Countdown targets ("yyyy-MM-dd HH:mm:ss") share one timer from
 * ClockTickListener, which runs while any countdown is pending. Alarm targets ("yyyy-MM-dd HH:mm")
 * are parsed into a cache and share one Choreographer frame loop, which notifies listeners when
 * the alarm text changes. Each chronometer gets its own one-second CountDownTimer. initialize
 * stores the application context and registers for time and time-zone changes; on such a change
 * the formats are rebuilt, the cache is cleared and both loops are re-evaluated.
 */
package display

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.CountDownTimer
import android.os.PowerManager
import android.text.format.DateFormat
import android.view.Choreographer
import app.card.Logger2 as Logger
import app.display.ClockTickListener
import com.oplus.ule.lite.components.ChronometerState
import com.oplus.ule.lite.components.UleChronometer
import com.oplus.wrapper.os.Trace
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The held context is the application context taken in initialize, not an activity.
 */
@SuppressLint("StaticFieldLeak")
object ClockDataManager {

    private const val TAG = "UleClockDataManager"

    /**
     * Set only by initialize; before that, acquireWakeLock and the 24-hour check have no context
     * to read.
     */
    private var context: Context? = null
    /**
     * When true, acquireWakeLock takes its lock, and pending alarms keep the whole-second format
     * even in their last minute.
     */
    private var alwaysOnDisplay = false
    /**
     * Makes initialize run once, so the receiver is registered only once.
     */
    private var initialized = false

    /**
     * Each listener maps to its countdown target strings. A set collapses duplicate targets, and a
     * listener is dropped once its set is empty.
     */
    internal val countdownListeners: ConcurrentHashMap<TickListener, MutableSet<String>> = ConcurrentHashMap()
    /**
     * Non-null only between a start and a cancel in startOrStopCountdownTimerIfNeeded, which keeps
     * at most one timer running.
     */
    internal var countdownTimer: TickTimer? = null
    /**
     * Alarm targets per listener, in "yyyy-MM-dd HH:mm" form as parsed by minuteFormat.
     */
    private val alarmListeners: ConcurrentHashMap<TickListener, MutableSet<String>> = ConcurrentHashMap()
    /**
     * Non-null while the frame loop is posted; it is cleared whenever the loop stops, so it can be
     * started again.
     */
    private var alarmController: AlarmUpdateCallback? = null
    /**
     * Keyed by chronometerKey, so each chronometer and listener pair has at most one timer.
     */
    private val chronometerTimers: ConcurrentHashMap<String, CountDownTimer> = ConcurrentHashMap()
    /**
     * Cache from alarm target string to epoch millis, filled by parseAlarmTimeMillis and cleared
     * on time changes.
     */
    private val alarmTargetTimes: MutableMap<String, Long> = LinkedHashMap()

    /**
     * Uses the default locale and time zone at creation; the receiver replaces it after a time or
     * zone change.
     */
    private var dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private var minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * These four formats render the current time for alarm text. The "hh" variants give hours
     * 01–12 with no AM/PM marker, and "S" appends the milliseconds field.
     */
    private val chineseDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
    private val chineseDateTimeMillisFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.SIMPLIFIED_CHINESE)
    private val chineseDateTime12Format = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.SIMPLIFIED_CHINESE)
    private val chineseDateTime12MillisFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S", Locale.SIMPLIFIED_CHINESE)

    /**
     * The last alarm text onAlarmFrame saw. It is reset to "" when the loop stops, so the first
     * frame of the next loop always notifies.
     */
    private var lastAlarmData = ""

    /**
     * The order matters: the formats and cache are renewed first, so the expiry checks that follow
     * measure against the new zone.
     */
    private val timeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d(TAG) { "onReceive timeChangeReceiver" }
            // Recreated so that parsing picks up the new default time zone.
            dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            alarmTargetTimes.clear()
            Logger.i(TAG) { "onReceive dateFormat TimeZone:${dateTimeFormat.timeZone}" }
            // A clock change can move every countdown into the past, which stops the timer, or
            // back into the future, which restarts it.
            startOrStopCountdownTimerIfNeeded()
            notifyAlarmListeners()
            startOrStopAlarmIfNeeded()
        }
    }

    /**
     * Runs callback once per display frame from construction until stop. Choreographer.getInstance
     * needs a thread with a Looper, so this must be built on one.
     */
    class AlarmUpdateCallback(
        val callback: () -> Unit
    ) {
        private val choreographer: Choreographer = Choreographer.getInstance()

        private val frameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                // Reposting before callback runs means a stop() made inside callback removes the
                // new post and ends the loop.
                choreographer.postFrameCallback(this)
                callback()
            }
        }

        init {
            choreographer.postFrameCallback(frameCallback)
        }

        fun stop() {
            Logger.d(TAG) { "AlarmUpdateCallback.stop" }
            choreographer.removeFrameCallback(frameCallback)
        }
    }

    /**
     * An unparseable target gives "--:--" from both branches.
     */
    @JvmStatic
    fun getCurrentData(type: TimeEvent, parameter: String): String {
        val result = when (type) {
            TimeEvent.CountDown -> getCountdownData(parameter)
            TimeEvent.Alarm -> getAlarmData(parameter)
        }
        Logger.trace(TAG, { "getCurrentData[$type][$parameter]: $result" }, TAG)
        return result
    }

    @JvmStatic
    fun setAlwaysOnDisplayMode(isAlwaysOnDisplayMode: Boolean) {
        Logger.d(TAG) { "setIsAlwaysOnDisplayMode: $isAlwaysOnDisplayMode" }
        alwaysOnDisplay = isAlwaysOnDisplayMode
    }

    /**
     * Does nothing unless always-on display mode is set. Each call creates a new partial wake lock
     * with a 1000 ms timeout, so the lock releases itself after one second; failures are only
     * logged.
     */
    @JvmStatic
    @SuppressLint("InvalidWakeLockTag")
    fun acquireWakeLock() {
        if (alwaysOnDisplay) {
            Logger.d(TAG) { "acquireWakeLock" }
            runCatching {
                val powerManager = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
                val wakeLock: PowerManager.WakeLock? =
                    powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
                wakeLock?.acquire(1000)
            }.onFailure { error ->
                Logger.e(TAG, "acquireWakeLock failed: ${error.message}")
            }
        }
    }

    /**
     * Alarm targets are parsed at once to fill the cache before the expiry check. A target already
     * in the past is stored but does not start a loop.
     */
    @JvmStatic
    fun registerListener(listener: TickListener, targetTime: String, dataType: TimeEvent) {
        when (dataType) {
            TimeEvent.CountDown -> {
                Logger.d(TAG) { "registerCountDownListener [$listener, $targetTime], (${countdownListeners.size})" }
                countdownListeners.computeIfAbsent(listener) { mutableSetOf() }.add(targetTime)
                startOrStopCountdownTimerIfNeeded()
            }
            TimeEvent.Alarm -> {
                Logger.d(TAG) { "registerAlarmListener [$listener, $targetTime] (${alarmListeners.size})" }
                alarmListeners.computeIfAbsent(listener) { mutableSetOf() }.add(targetTime)
                parseAlarmTimeMillis(targetTime)
                startOrStopAlarmIfNeeded()
            }
        }
    }

    @JvmStatic
    fun unregisterListener(listener: TickListener, targetTime: String?, type: TimeEvent) {
        when (type) {
            TimeEvent.CountDown -> unregisterCountdownListener(listener, targetTime)
            TimeEvent.Alarm -> unregisterAlarmListener(listener, targetTime)
        }
    }

    /**
     * all over an empty list is true, so having no targets at all also stops the timer. The final
     * notify happens only when a running timer is cancelled, letting views show "00:00" once.
     */
    private fun startOrStopCountdownTimerIfNeeded() {
        if (allCountdownsExpired()) {
            Logger.i(TAG) { "startOrStopCountdownTimerIfNeeded, timer:$countdownTimer size:${countdownListeners.size}" }
            countdownTimer?.let {
                it.cancel()
                countdownTimer = null
                notifyCountdownListeners()
            }
        } else if (countdownTimer == null) {
            Logger.d(TAG) { "start timer." }
            countdownTimer = ClockTickListener().start()
        }
    }

    /**
     * A null targetTime removes all of the listener's targets; the listener entry goes once its
     * set is empty.
     */
    private fun unregisterCountdownListener(listener: TickListener, targetTime: String?) {
        Logger.d(TAG) { "unregisterCountDownListener: $listener, $targetTime" }
        if (targetTime != null) {
            countdownListeners[listener]?.remove(targetTime)
        } else {
            countdownListeners[listener]?.clear()
        }
        val times = countdownListeners[listener]
        if (times != null && times.isEmpty()) {
            countdownListeners.remove(listener)
        }
        startOrStopCountdownTimerIfNeeded()
    }

    /**
     * With a null targetTime the listener is removed outright, so the check below finds nothing
     * and no cache entry is dropped.
     */
    private fun unregisterAlarmListener(listener: TickListener, targetTime: String?) {
        Logger.d(TAG) { "unregisterAlarmListener: $listener, $targetTime" }
        if (targetTime != null) {
            alarmListeners[listener]?.remove(targetTime)
        } else {
            alarmListeners[listener]?.clear()
            alarmListeners.remove(listener)
        }
        val times = alarmListeners[listener]
        if (times != null && times.isEmpty()) {
            alarmListeners.remove(listener)
            // The cache entry is dropped only when the listener's last target goes. An entry still
            // used elsewhere is simply re-parsed on demand.
            if (targetTime != null) {
                alarmTargetTimes.remove(targetTime)
            }
        }
        startOrStopAlarmIfNeeded()
    }

    /**
     * Mirrors the countdown logic, but stops or starts the frame loop instead of a timer.
     */
    private fun startOrStopAlarmIfNeeded() {
        if (allAlarmsExpired()) {
            Logger.i(TAG) { "startOrStopAlarmIfNeeded, controller:$alarmController listeners size:${alarmListeners.size}" }
            alarmController?.let {
                it.stop()
                alarmController = null
                notifyAlarmListeners()
            }
        } else if (alarmController == null) {
            alarmController = AlarmUpdateCallback(::onAlarmFrame)
        }
    }

    /**
     * An unparseable alarm counts as expired through the -1 from alarmRemainingMillis.
     */
    private fun allAlarmsExpired(): Boolean {
        return alarmListeners.values.flatten().all { alarmRemainingMillis(it) <= 0L }
    }

    /**
     * A countdown counts as expired once its remaining time is 0 or less.
     */
    private fun allCountdownsExpired(): Boolean {
        return countdownListeners.values.flatten().all { countdownRemainingMillis(it) <= 0L }
    }

    // Runs on every frame: notifies listeners when the displayed alarm text changes and
    // stops once every alarm is more than 100 ms in the past.
    private fun onAlarmFrame() {
        var shouldNotify = false
        var allExpired = true
        for ((_, targets) in alarmListeners) {
            for (targetTime in targets) {
                val remain = alarmRemainingMillis(targetTime)
                // The 100 ms grace keeps a just-reached alarm active for a few more frames, so its
                // target-time text is rendered. At remain -50 the target is processed; at -150 it
                // is skipped.
                if (remain < -100L) {
                    continue
                }
                // allExpired stays true only if every target was skipped, including when there are
                // none.
                allExpired = false
                val alarmData = getAlarmData(targetTime)
                // Comparing with the last text limits notifications to frames where the visible
                // string changed.
                if (alarmData != lastAlarmData) {
                    Logger.trace(TAG, { "onFrameCallback $lastAlarmData -> $alarmData" }, TAG)
                    lastAlarmData = alarmData
                    shouldNotify = true
                }
            }
        }
        if (shouldNotify) {
            // Every alarm listener is told, not only those whose target produced new text.
            for ((listener, _) in alarmListeners) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify alarm listener: $listener")
                listener.onClockDataChanged(TimeEvent.Alarm)
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }
        if (allExpired) {
            // This stop is called from within the frame callback, so it removes the repost made
            // just before.
            alarmController?.stop()
            alarmController = null
            lastAlarmData = ""
        }
    }

    private fun notifyAlarmListeners() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify all alarm listener")
        for ((listener, _) in alarmListeners) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify alarm listener: $listener")
            listener.onClockDataChanged(TimeEvent.Alarm)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    private fun notifyCountdownListeners() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify all count down listener")
        for ((listener, _) in countdownListeners) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#notify count down listener: $listener")
            listener.onClockDataChanged(TimeEvent.CountDown)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Concatenation of the summary and the listener's identifier; equal pairs map to the same
     * timer.
     */
    private fun chronometerKey(chronometer: UleChronometer, listener: TickListener): String {
        return chronometer.toSummary() + listener.uniqueIdentifier
    }

    /**
     * An existing timer is reused. Its Long.MAX_VALUE duration means it effectively never
     * finishes, so onTick fires every 1000 ms until cancelled.
     */
    @JvmStatic
    fun registerChronometer(listener: TickListener, chronometer: UleChronometer) {
        val key = chronometerKey(chronometer, listener)
        var timer: CountDownTimer? = chronometerTimers[key]
        if (timer == null) {
            timer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
                override fun onFinish() {
                    Logger.d(TAG) { "onFinish [$listener, $chronometer])" }
                }

                override fun onTick(millisUntilFinished: Long) {
                    Logger.d(TAG) { "onTick ...[$listener, $chronometer])" }
                    listener.onChronometerTick()
                }
            }
            chronometerTimers[key] = timer
            Logger.d(TAG) { "registerChronometer: $key, $timer" }
        }
        // Cancel-then-start restarts the one-second cadence from this call. Any other state only
        // cancels, and the timer stays in the map for a later START.
        if (chronometer.status == ChronometerState.START) {
            timer.cancel()
            timer.start()
        } else {
            timer.cancel()
        }
        Logger.d(TAG) { "registerChronometer out: $key, $chronometer,  ${chronometerTimers.size}" }
    }

    /**
     * Cancels and forgets the timer; nothing happens if the pair was never registered.
     */
    @JvmStatic
    fun unregisterChronometer(listener: TickListener, chronometer: UleChronometer) {
        val key = chronometerKey(chronometer, listener)
        val timer = chronometerTimers[key]
        if (timer != null) {
            Logger.d(TAG) { "unregisterChronometer: $key, $timer" }
            timer.cancel()
            chronometerTimers.remove(key)
        }
        Logger.d(TAG) { "unregisterChronometer: $chronometer, ${chronometerTimers.size}" }
    }

    private fun parseAlarmTimeMillis(targetTime: String): Long? {
        // The parsed millis are cached per target string. Failed parses are not cached, so they
        // are retried on every call. The cache uses minuteFormat, which is recreated on time
        // changes when the cache is also cleared, so cached values follow the current time zone.
        if (alarmTargetTimes[targetTime] == null) {
            val targetDate = try {
                minuteFormat.parse(targetTime)
            } catch (_: ParseException) {
                null
            }
            if (targetDate != null) {
                alarmTargetTimes[targetTime] = targetDate.time
            }
        }
        return alarmTargetTimes[targetTime]
    }

    private fun alarmRemainingMillis(targetTime: String): Long =
        // An unparseable target counts as expired (-1).
        parseAlarmTimeMillis(targetTime)?.minus(System.currentTimeMillis()) ?: -1L

    /**
     * Unlike alarms, countdown targets are not cached and are parsed with second precision on
     * every call.
     */
    internal fun countdownRemainingMillis(targetTime: String): Long {
        val targetDate = dateTimeFormat.parse(targetTime) ?: return -1L
        return targetDate.time - System.currentTimeMillis()
    }

    /**
     * Trace.traceEnd runs on each exit path, so every traceBegin here is balanced.
     */
    private fun getAlarmData(targetTime: String): String {
        return try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#getAlarmData")
            val currentTime = System.currentTimeMillis()
            val targetTimeMillis =
                parseAlarmTimeMillis(targetTime)
                    ?: return Trace.traceEnd(Trace.TRACE_TAG_VIEW).let { "--:--" }
            val remaining = targetTimeMillis - currentTime
            val result = formatAlarmTime(remaining, currentTime, targetTime)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            Logger.trace(TAG, { "getAlarmData: $result" }, TAG)
            result
        } catch (_: ParseException) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            "--:--"
        }
    }

    /**
     * A pending countdown shows its rounded-up remaining time, a passed one shows "00:00" and an
     * unparseable one shows "--:--". For example, 61,500 ms left gives "01:02".
     */
    private fun getCountdownData(targetTime: String): String {
        return try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UleClockDataManager#getCountdownData")
            val currentTime = System.currentTimeMillis()
            val targetTimeMillis = dateTimeFormat.parse(targetTime)?.time
            val remaining = targetTimeMillis?.minus(currentTime)
                ?: return Trace.traceEnd(Trace.TRACE_TAG_VIEW).let { "--:--" }
            val result = when {
                remaining >= 0L -> formatDuration(remaining, Locale.SIMPLIFIED_CHINESE)
                else -> "00:00"
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            result
        } catch (_: ParseException) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            "--:--"
        }
    }

    // A reached alarm shows its target time; a pending one shows the current time.
    private fun formatAlarmTime(remaining: Long, currentTime: Long, targetTime: String): String {
        // The system 24-hour setting picks between the HH and hh formats.
        val nextTwentyFour = is24HourFormat()
        val longDateTimeFormat = if (nextTwentyFour) chineseDateTimeFormat else chineseDateTime12Format
        val shortDateTimeFormat = if (nextTwentyFour) chineseDateTimeMillisFormat else chineseDateTime12MillisFormat
        val date = Date(currentTime)
        if (remaining <= 0L) {
            // The text after the first space of the target string is used, so "2024-01-01 07:30"
            // shows "07:30". In 12-hour mode, "13:05" becomes "01:05". An hour of 0 becomes "12".
            val timeStr = targetTime.substringAfter(" ")
            return if (nextTwentyFour) {
                timeStr
            } else {
                val parts = timeStr.split(":")
                if (parts.size >= 2) {
                    try {
                        var hour = parts[0].trim().toInt()
                        val minute = parts[1].trim().toInt()
                        if (hour > 12) {
                            hour -= 12
                        } else if (hour == 0) {
                            hour = 12
                        }
                        val locale = Locale.SIMPLIFIED_CHINESE
                        "%02d:%02d".format(locale, hour, minute)
                    } catch (_: Exception) {
                        Logger.e(TAG, "Invalid time string, [$timeStr]")
                        timeStr
                    }
                } else {
                    timeStr
                }
            }
        } else if (remaining > 60_000L || alwaysOnDisplay) {
            // Shows the current time without the date, e.g. "14:03:07" from "2024-05-01 14:03:07".
            return longDateTimeFormat.format(date).substringAfter(" ")
        } else {
            // In the last minute, outside always-on display, the current time shows with its
            // milliseconds field appended.
            return shortDateTimeFormat.format(date).substringAfter(" ")
        }
    }

    private fun formatDuration(diff: Long, locale: Locale): String {
        // Partial seconds round up, so 1 ms gives "00:01" and 3,599,001 ms gives 3600 s, which is
        // "01:00:00". Exactly 0 gives "00:00".
        val totalSeconds = (diff / 1000L) +
                (if (diff % 1000L != 0L) 1 else 0)
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds / 60L) % 60L
        val seconds = totalSeconds % 60L
        // Hours appear only from 3600 s upward; below that the text is minutes and seconds.
        return if (hours > 0L) {
            "%02d:%02d:%02d".format(locale, hours, minutes, seconds)
        } else {
            "%02d:%02d".format(locale, minutes, seconds)
        }
    }

    private fun is24HourFormat(): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    @JvmStatic
    fun initialize(appContext: Context) {
        if (initialized) return
        initialized = true
        context = appContext.applicationContext
        // Covers both manual clock changes and time-zone changes, which are the events the
        // receiver handles.
        val filter = IntentFilter(Intent.ACTION_TIME_CHANGED).apply {
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context?.registerReceiver(timeChangeReceiver, filter)
        Logger.i(TAG) { "initialize dateFormat TimeZone:${dateTimeFormat.timeZone}" }
    }
}
