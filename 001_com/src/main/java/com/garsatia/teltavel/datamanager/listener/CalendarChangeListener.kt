/*
 * Watches calendar content and tells a listener whether today's or tomorrow's calendar data
 * differs from the last fetch. A ContentObserver change, unless DataChangeManager has a resume
 * pending, makes the singleton fetch fresh data on an IO coroutine. Each day's list is diffed
 * against cachedData, which is then replaced. The diff returns at the first hit: list sizes first,
 * then per-item update times against lastCheckTime, then course fields matched by id. The combined
 * flag and the new data are passed to calendarListener.
 */
package com.garsatia.teltavel.datamanager.listener

import android.util.Log
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import calendar.CalendarCourse
import calendar.CalendarData
import calendar.CalendarEvent
import calendar.CalendarProviderEvent
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.log.AppLogger
import app.timeslice.currentTimeSlice

class CalendarChangeListener {

    companion object {
        private const val TAG = "CalendarChangeListener"

        private val TASK_CONTENT_URI: Uri = Uri.parse("content://com.oplus.task/tasks")

        /**
         * Volatile together with the synchronized block in getInstance gives double-checked
         * locking, so concurrent first calls create only one instance.
         */
        @Volatile
        private var instance: CalendarChangeListener? = null

        fun getInstance(): CalendarChangeListener {
            return instance ?: synchronized(this) {
                instance ?: CalendarChangeListener().also { instance = it }
            }
        }

        /**
         * Example: old null and new empty gives false; old two items and new three gives true
         * before any item is inspected.
         */
        private fun isDataChanged(instance: CalendarChangeListener, newList: List<CalendarEvent>?, oldList: List<CalendarEvent>?): Boolean {
            // 1. 数量变化（任何新增/删除都视为变化）
            if (oldList.isNullOrEmpty() && newList.isNullOrEmpty()) {
                return false
            }

            // Safe calls turn a null list's size into null, so a null list against a non-empty one
            // counts as a change, e.g. null != 3.
            if (oldList?.size != newList?.size) {
                return true
            }

            // 2.1 待办 更新时间戳（任何更新都视为变化）
            newList?.forEach { item ->
                if (item is CalendarProviderEvent) {
                    // Items of type CalendarProviderEvent compare eventUpdateTime against lastCheckTime.
                    // In the code shown lastCheckTime is never advanced from 0, so any positive
                    // update time counts as a change.
                    val updated = item.eventUpdateTime > instance.lastCheckTime
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "今日日程 updateTime: ${item.eventUpdateTime}, updated=$updated")
                    if (updated) {
                        return true
                    }
                } else {
                    // A null updateTime never counts as a change by itself; the item can still
                    // differ in the course comparison below.
                    val updateTime = item.updateTime
                    val updated = updateTime != null && updateTime > instance.lastCheckTime
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "今日待办 updateTime: ${item.updateTime}, updated=$updated")
                    if (updated) {
                        return true
                    }
                }
            }

            // 2.2 课程数据的详细对比
            val oldCourses = oldList?.filterIsInstance<CalendarCourse>() ?: emptyList()
            // Only CalendarCourse items reach the field comparison, so other event types with
            // equal counts and no newer update time count as unchanged.
            val newCourses = newList?.filterIsInstance<CalendarCourse>() ?: emptyList()

            return checkCourseDataChange(oldCourses, newCourses)
        }

        /**
         * 检查课程数据的具体变化
         * @param oldCourses 旧课程列表
         * @param newCourses 新课程列表
         * @return 是否发生变化
         */
        private fun checkCourseDataChange(oldCourses: List<CalendarCourse>, newCourses: List<CalendarCourse>): Boolean {
            // The first matching branch decides; the sizes already match when the id sets are
            // compared.
            val hasChange = when {
                // 特殊情况1：新旧列表都为空，说明没有变化
                oldCourses.isEmpty() && newCourses.isEmpty() -> false

                // 特殊情况2：数量不相等，说明有课程新增或删除
                oldCourses.size != newCourses.size -> {
                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程数量发生变化: old=${oldCourses.size}, new=${newCourses.size}")
                    true
                }

                else -> {
                    // 数量相等时，逐个比较课程的具体内容
                    // 先检查课程ID列表是否一致
                    val oldIds = oldCourses.map { it.id }.toSet()
                    // Duplicate ids collapse in the set: ids [1,1] against [1,2] give {1} and
                    // {1,2}, a change; [1,2,2] against [1,1,2] give equal sets and go on to the
                    // field check.
                    val newIds = newCourses.map { it.id }.toSet()
                    if (oldIds != newIds) {
                        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程ID列表发生变化")
                        true
                    } else {
                        // 逐个比较课程内容
                        val oldCourseMap = oldCourses.associateBy { it.id }
                        // any stops at the first course with a differing field, so at most one
                        // field change is logged per check.
                        newCourses.any { newCourse ->
                            val oldCourse = oldCourseMap[newCourse.id]
                            // 如果找不到对应的旧课程，说明有变化
                            when {
                                oldCourse == null -> true
                                // 比较关键字段是否变化
                                oldCourse.title != newCourse.title -> {
                                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程(id=${newCourse.id})发生变化: title")
                                    true
                                }
                                oldCourse.teacher != newCourse.teacher -> {
                                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程(id=${newCourse.id})发生变化: teacher")
                                    true
                                }
                                oldCourse.room != newCourse.room -> {
                                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程(id=${newCourse.id})发生变化: room")
                                    true
                                }
                                oldCourse.beginTime != newCourse.beginTime -> {
                                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程(id=${newCourse.id})发生变化: begin")
                                    true
                                }
                                oldCourse.endTime != newCourse.endTime -> {
                                    if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "课程(id=${newCourse.id})发生变化: end")
                                    true
                                }
                                else -> false
                            }
                        }
                    }
                }
            }

            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "checkCourseDataChange hasCourseChange=$hasChange")
            return hasChange
        }
    }

    /**
     * 懒加载的主线程Handler
     */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * 日历内容观察者
     */
    private val calendarObserver = CalendarObserver(Handler(Looper.getMainLooper()))

    /**
     * 协程作用域，用于异步任务
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 缓存的日历数据
     */
    private var cachedData: CalendarData? = null

    /**
     * 日历监听器，用于监听日历内容变化
     */
    var calendarListener: ((Boolean, CalendarData) -> Unit)? = null

    /**
     * 上次检查时间戳
     */
    var lastCheckTime = 0L

    /**
     * 检查日历数据变化并回调通知
     */
    private fun checkDataChange() {
        // 使用协程异步处理变化检测与数据获取
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                // The last argument is true only when the current time slice ends at hour 24.
                val calendarData = CalendarDataManager.getInstance().fetchCalendarData(UmsEnv.applicationContext, now, true, currentTimeSlice().endTimeHour == 24)

                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "今日日程/待办个数： ${calendarData.todayEvents?.size}")

                // Today and tomorrow are diffed separately against the previous fetch. cachedData
                // holds the previous fetch and is replaced after each comparison.
                val todayDataChange = isDataChanged(this@CalendarChangeListener, calendarData.todayEvents, cachedData?.todayEvents)
                // Both days are always diffed before combining, so both results are logged even
                // when today already changed.
                val tmrDataChange = isDataChanged(this@CalendarChangeListener, calendarData.tomorrowEvents, cachedData?.tomorrowEvents)

                val isDataChanged = todayDataChange || tmrDataChange
                // Replaced before the callback runs, so the next check compares against this fetch
                // even if the callback throws.
                cachedData = calendarData

                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.d(TAG, "isChangeTodayCalendar: $isDataChanged (todayDataChange=$todayDataChange, tmrDataChange=$tmrDataChange)")
                }

                // 回调通知数据变化
                calendarListener?.invoke(isDataChanged, calendarData)
            } catch (t: Throwable) {
                // If the fetch fails, cachedData keeps the previous fetch, and the next check
                // compares against that.
                if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.e(TAG, "checkChangeTodayCalendar error: ${t.message}")
                }
            }

        }
    }

    /**
     * 日历内容观察者内部类
     * 监听日历数据变化并触发相应处理
     */
    class CalendarObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            // While a resume is pending, changes are dropped, not queued.
            if (DataChangeManager.getInstance().pendingResume) {
                return
            }

            // Goes through getInstance, so the check always runs on the singleton.
            getInstance().checkDataChange()
        }
    }
}
