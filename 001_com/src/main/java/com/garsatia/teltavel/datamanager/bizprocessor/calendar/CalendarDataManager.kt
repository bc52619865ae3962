package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import app.log.AppLogger
import calendar.CalendarData
import calendar.CalendarEvent
import calendar.CalendarProviderEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reads the brief's calendar data from the calendar provider: the instances of today and, when
 * asked, of tomorrow, in start order. Keeps the today items that the brief shows, so that a change
 * to them can be told.
 */
class CalendarDataManager private constructor() {

    @Volatile
    var listeningEvents: List<CalendarEvent>? = null
        private set

    private val changeListeners = CopyOnWriteArrayList<CalendarChangeListener>()
    internal val handler by lazy { Handler(Looper.getMainLooper()) }

    /** An item's status (in progress, finished) changed: the listeners are told, the next change awaited. */
    private val statusChange = Runnable {
        changeListeners.forEach { it.execute() }
        scheduleNextStatusChange()
    }

    /** Remembers the today items the brief now shows and waits for the next start or end among them. */
    fun startListening(todayEvents: List<CalendarEvent>?) {
        listeningEvents = todayEvents
        scheduleNextStatusChange()
    }

    fun addChangeListener(listener: CalendarChangeListener) {
        changeListeners.addIfAbsent(listener)
    }

    fun removeChangeListener(listener: CalendarChangeListener) {
        changeListeners.remove(listener)
    }

    /** Stops waiting and forgets the items. */
    fun shutdown() {
        handler.removeCallbacks(statusChange)
        listeningEvents = null
    }

    private fun scheduleNextStatusChange() {
        handler.removeCallbacks(statusChange)
        val now = System.currentTimeMillis()
        val next = listeningEvents.orEmpty().filterNot { it.isAllDay }
            .flatMap { listOf(it.startTime, it.endTime) }
            .filter { it > now }
            .minOrNull() ?: return
        handler.postDelayed(statusChange, next - now)
    }

    /**
     * The calendar data at now. withTomorrow also reads tomorrow's instances; atNight (the last
     * time slice of the day) reads them even without it.
     */
    fun fetchCalendarData(context: Context, now: Long, withTomorrow: Boolean, atNight: Boolean): CalendarData {
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            AppLogger.w(TAG, "fetchCalendarData: no calendar permission")
            return CalendarData()
        }
        val todayStart = CalendarDateUtils.startOfDay(now)
        val tomorrowStart = todayStart + DAY_MILLIS
        val today = queryInstances(context, todayStart, tomorrowStart)
        val tomorrow = if (withTomorrow || atNight) queryInstances(context, tomorrowStart, tomorrowStart + DAY_MILLIS) else null
        return CalendarData(todayEvents = today, tomorrowEvents = tomorrow)
    }

    private fun queryInstances(context: Context, from: Long, to: Long): List<CalendarEvent> {
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().also {
            ContentUris.appendId(it, from)
            ContentUris.appendId(it, to)
        }.build()
        val events = ArrayList<CalendarEvent>()
        try {
            context.contentResolver.query(uri, PROJECTION, null, null, CalendarContract.Instances.BEGIN)?.use { c ->
                while (c.moveToNext()) {
                    events.add(CalendarProviderEvent(eventUpdateTime = 0L).apply {
                        id = c.getLong(0)
                        title = c.getString(1)
                        description = c.getString(2)
                        startTime = c.getLong(3)
                        begin = startTime
                        endTime = c.getLong(4)
                        end = endTime
                        isAllDay = c.getInt(5) == 1
                        color = c.getInt(6)
                        isFinished = endTime <= System.currentTimeMillis()
                    })
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "queryInstances failed", e)
        }
        return events
    }

    companion object {
        private const val TAG = "CalendarDataManager"
        private const val DAY_MILLIS = 86_400_000L
        private val PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR
        )

        @Volatile
        private var instance: CalendarDataManager? = null

        @JvmStatic
        fun getInstance(): CalendarDataManager =
            instance ?: synchronized(this) { instance ?: CalendarDataManager().also { instance = it } }
    }
}
