/*
 * Builds display strings, intents and provider calls that pass calendar items to the calendar and
 * task apps. Two formatting helpers produce text. Two factories build a view intent for a task and
 * an insert intent from a suggestion. finishCalendarTask marks a task finished by updating a
 * content URI on a background coroutine.
 */
package com.garsatia.teltavel.calendarui.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract.Events
import calendar.CalendarTask
import calendar.CalendarEvent
import calendar.SuggestEventEntity
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.AppLogger

fun formatDateRange(startTime: String, endTime: String): String {
    // For example, "09:00" and "10:00" give "09:00 - 10:00".
    return String.format("%s - %s", startTime, endTime)
}

fun formatDate(time: Long, pattern: String): String {
    // A new formatter is built on each call and uses the device's default locale and time zone.
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return format.format(Date(time))
}

fun createTaskViewIntent(calendarTaskEvent: CalendarEvent):Intent{
    return Intent(Intent.ACTION_VIEW).apply {
        // The task is addressed by its id in the URI path, and the intent is sent only to the
        // calendar package set below.
        val taskViewUri = "content://com.oplus.task/tasks/${calendarTaskEvent.id}"
        setDataAndType(Uri.parse(taskViewUri), "vnd.android.cursor.item/task")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // beginTime is used when present. startTime is used only when beginTime is null.
        putExtra("task_begin_time", calendarTaskEvent.beginTime ?: calendarTaskEvent.startTime)
        setPackage("com.coloros.calendar")
    }
}

fun createInsertEventIntent(event: SuggestEventEntity):Intent{
    // run makes the insert action string the receiver, so it becomes the action of the new Intent.
    return Intent.ACTION_INSERT.run {
        Intent(this, Uri.parse("content://com.android.calendar/events")).apply {
            val insert = Bundle()
            insert.putString(Events.TITLE, event.category)
            insert.putInt(Events.ALL_DAY, event.allDay)  //All day event signal
            val dtStart = event.dtStart
            // Begin and end are added only when present, so a missing time is left out instead of
            // being sent as zero.
            if (null != dtStart) {
                insert.putLong("beginTime", dtStart)
            }
            val dtEnd = event.dtEnd
            if (null != dtEnd) {
                insert.putLong("endTime", dtEnd)
            }
            // A task suggestion switches the MIME type to task. It also repeats the start under
            // dtstart and the category under content.
            if (event.isSuggestTask) {
                type = "vnd.android.cursor.item/task"
                putExtra("insert_type", 1)
                if (null != dtStart) {
                    insert.putLong("dtstart", dtStart)
                }
                insert.putString("content", event.category)
            }
            insert.putString(Events.EVENT_LOCATION, event.location)
            insert.putString(Events.DESCRIPTION, event.sourceType)
            insert.putString("recom_id", event.recomId)
            insert.putString("origin_recom_id", event.originRecomId)
            // All collected values travel as extras. Location, description and both ids are
            // written even when they are null.
            putExtras(insert)
        }
    }
}

fun finishCalendarTask(context: Context, task: CalendarTask) {
    // Runs on a new scope that nothing owns, so the caller gets no result or completion signal.
    CoroutineScope(Dispatchers.Default).launch {
        try {
            val builder = Uri.parse("content://com.coloros.task/tasks/finish/${task.id}").buildUpon()
                .appendQueryParameter("finishTime", (task.finishTime ?: 0L).toString())
            // Range parameters are added only when finishDate is non-empty. finishBegin is sent as
            // is, while finishEnd is first converted to a timestamp.
            if (!task.finishDate.isNullOrEmpty()) {
                builder.appendQueryParameter("finishBegin", task.finishBegin.toString())
                val finishTime = task.finishEnd
                builder.appendQueryParameter("finishEnd", CalendarDateUtils.toTimestamp(finishTime).toString())
            }
            val uri = builder.build()
            AppLogger.d("DateUtils", "finishCalendarTask: $uri")
            // The ContentValues are empty because everything is carried in the URI.
            context.contentResolver.update(uri, ContentValues(), null, null)
        } catch (e: Throwable) {
            // Any failure is logged and dropped, so it never reaches the caller.
            AppLogger.e("DateUtils", "finishCalendarTask:", e)
        }
    }
}
