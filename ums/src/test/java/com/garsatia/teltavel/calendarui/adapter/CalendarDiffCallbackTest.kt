/*
 * Tests the calendar list's DiffUtil callback and the intent builder that opens a to-do.
 * CalendarDiffCallback compares an old and a new list of mixed events and tasks. DiffUtil turns
 * its answers into insert, remove, move and change operations, which a recording
 * ListUpdateCallback captures as strings. The second test builds a task view intent and checks its
 * content URI and begin-time extra before and after beginTime is set.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.app.Application
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import calendar.CalendarTask
import calendar.CalendarEvent
import com.garsatia.teltavel.calendarui.utils.createTaskViewIntent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarDiffCallbackTest {

    /**
     * Every event spans the same 1000–2000 window, so only id and title differ between them.
     */
    private fun event(id: Long, title: String) = CalendarEvent(id = id, title = title, begin = 1000L, end = 2000L)

    /**
     * The task gets id and title after construction; the two tasks here differ only in isExpired.
     */
    private fun todo(id: Long, expired: Boolean) = CalendarTask(isExpired = expired).apply { this.id = id; title = "todo" }

    @Test
    fun aRefreshedListIsDiffedIntoChangesAndInsertsByUniqueId() {
        // Event 1 and to-do 1 share the id 1, so the diff must tell items apart by more than the
        // raw id.
        val old = listOf(event(1, "a"), event(2, "b"), todo(1, false))
        // Event 1 is retitled, event 2 is unchanged, the to-do of the same id 1 expires, event 3 is new.
        val new = listOf(event(1, "a2"), event(2, "b"), todo(1, true), event(3, "c"))
        val ops = mutableListOf<String>()
        // calculateDiff asks the callback which items are the same and which have equal contents;
        // dispatchUpdatesTo replays the result into the recorder below.
        DiffUtil.calculateDiff(CalendarDiffCallback(old, new)).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { ops += "insert $position+$count" }
            override fun onRemoved(position: Int, count: Int) { ops += "remove $position+$count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { ops += "move $fromPosition>$toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { ops += "change $position+$count" }
        })
        // The insert of event 3 at position 3 is reported before the changes at 0 and 2. There is
        // no remove or move, so event 1 and to-do 1 were never matched to each other.
        assertEquals(listOf("insert 3+1", "change 0+1", "change 2+1"), ops)
    }

    @Test
    fun aTaskViewIntentFallsBackToTheStartTimeWithoutABeginTime() {
        // Only startTime is set here, so beginTime is left at whatever the task starts with.
        val task = todo(7, false).apply { startTime = 5000L }
        val intent = createTaskViewIntent(task)
        // The URI ends with the task id, 7.
        assertEquals("content://com.oplus.task/tasks/7", intent.data.toString())
        // Without a begin time, the extra falls back to startTime, 5000.
        assertEquals(5000L, intent.getLongExtra("task_begin_time", 0L))
        // Once beginTime is set, it wins over startTime.
        task.beginTime = 6000L
        assertEquals(6000L, createTaskViewIntent(task).getLongExtra("task_begin_time", 0L))
    }
}
