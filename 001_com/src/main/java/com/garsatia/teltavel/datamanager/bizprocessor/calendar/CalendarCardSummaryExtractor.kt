/*
 * Turns calendar business data into one greeting text for a card, choosing the wording by the end
 * hour of the current time slice and by the card type's ordinal. getCardSummary branches on that
 * hour. The 12 and 15 slices first try a near-deadline reminder from buildRemindSummary. The 12,
 * 18 and 21 slices use count summaries from collectCountSummaries, and the 24 slice counts item
 * subclasses; both feed formatCountSummaries. Ordinal 1 formats only the first count summary,
 * ordinal 2 puts a random greeting before all summaries joined, and any other ordinal gives null.
 * All templates are read from the context's string resources.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import com.garsatia.teltavel.datamanager.api.BizAggregator
import android.annotation.SuppressLint
import android.content.Context
import calendar.CalendarTask
import calendar.CalendarCourse
import calendar.CalendarData
import calendar.CalendarEvent
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.foundation.model.BizSourceData
import content.TextContent
import app.log.AppLogger
import app.timeslice.currentTimeSlice

/**
 * 日历卡片摘要提取器
 *
 * 根据日历业务数据、当前时间片和卡片类型，生成日程摘要文案与基础问候语。
 *
 * @param context Android 上下文，用于从资源文件中获取字符串。
 */
class CalendarCardSummaryExtractor(
    private val context: Context
) : BizAggregator<CalendarData> {

    companion object {
        private const val TAG = "CalendarCardSummaryExtractor"
    }

    /**
     * Returns null when bizData or its data is null, when the slice hour is not 12, 15, 18, 21 or
     * 24, or when no text could be built; otherwise it wraps the text in a GreetingEntity with a
     * TextContent.
     */
    override suspend fun getCardSummary(
        cardType: CardType,
        bizData: BizSourceData<CalendarData>?
    ): GreetingEntity? {
        val calendarData = bizData?.data ?: return null
        AppLogger.i(TAG, "getCardSummary cardType:" + cardType + ", calendarData:" + calendarData)
        val currentTimeSlice = currentTimeSlice()
        val greetingEntity = when (currentTimeSlice.endTimeHour) {
            12 -> {
                val buildRemindSummary = if (calendarData.tasks.isNullOrEmpty()) {
                    null
                } else {
                    var buildRemindSummary = buildRemindSummary(calendarData, cardType)
                    if (buildRemindSummary == null) {
                        val collectCountSummaries = collectCountSummaries(calendarData)
                        if (collectCountSummaries.isNotEmpty()) {
                            // Example: summaries ["A","B"]; ordinal 1 formats prefix_1 with "A"
                            // alone, while ordinal 2 formats it with "A，B" and places the greeting
                            // plus a full-width comma in front.
                            val welcomePrefix = when (cardType.ordinal) {
                                1 -> context.getString(
                                    R.string.calendar_card_summary_prefix_1,
                                    collectCountSummaries[0]
                                )

                                2 -> {
                                    // A null result from pickRandomTitle leaves the greeting
                                    // empty, so the text then starts with the comma.
                                    val greeting = GreetingHandler.pickRandomTitle()?.first ?: ""
                                    val joinedSummary = collectCountSummaries.joinToString("，")
                                    greeting + "，" +
                                            context.getString(R.string.calendar_card_summary_prefix_1, joinedSummary)
                                }

                                else -> null
                            }
                            buildRemindSummary = welcomePrefix
                        } else {
                            buildRemindSummary = null
                        }
                    }
                    buildRemindSummary
                }
                buildRemindSummary?.let { summary ->
                    GreetingEntity(
                        content = TextContent(summary)
                    )
                }
            }
            // The 15 slice uses only the reminder and has no count fallback, so a task due 60 or
            // more minutes later gives null here.
            15 -> if (calendarData.tasks.isNullOrEmpty()) {
                null
            } else {
                buildRemindSummary(calendarData, cardType)?.let { summary ->
                    GreetingEntity(
                        content = TextContent(summary)
                    )
                }
            }
            // 18 and 21 share the prefix_2 template and never try the reminder, but still need a
            // non-empty tasks list.
            18, 21 -> {
                if (calendarData.tasks.isNullOrEmpty()) {
                    null
                } else {
                    val collectCountSummaries = collectCountSummaries(calendarData)
                    if (collectCountSummaries.isNotEmpty()) {
                        val welcomePrefix = when (cardType.ordinal) {
                            1 -> context.getString(
                                R.string.calendar_card_summary_prefix_2,
                                collectCountSummaries[0]
                            )

                            2 -> {
                                val greeting = GreetingHandler.pickRandomTitle()?.first ?: ""
                                val joinedSummary = collectCountSummaries.joinToString("，")
                                greeting + "，" +
                                        context.getString(R.string.calendar_card_summary_prefix_2, joinedSummary)
                            }

                            else -> null
                        }
                        AppLogger.i(
                            TAG,
                            "buildCardT6Summary summaryString = $welcomePrefix"
                        )
                        welcomePrefix?.let { summary ->
                            GreetingEntity(
                                content = TextContent(summary)
                            )
                        }
                    } else {
                        null
                    }
                }
            }
            24 -> {
                // The 24 slice ignores the tasks list and counts the subclasses in the mixed items
                // list; a null list gives null, while an empty list still goes through
                // formatCountSummaries with three zero counts.
                val items = calendarData.items
                if (items != null) {
                    val eventCount = items.filterIsInstance<CalendarEvent>().size
                    val taskCount = items.filterIsInstance<CalendarTask>().size
                    val courseCount = items.filterIsInstance<CalendarCourse>().size
                    val collectCountSummaries = formatCountSummaries(eventCount, taskCount, courseCount)
                    if (collectCountSummaries.isNotEmpty()) {
                        val welcomePrefix = when (cardType.ordinal) {
                            1 -> context.getString(
                                R.string.calendar_card_summary_prefix_3,
                                collectCountSummaries[0]
                            )

                            2 -> {
                                val greeting = GreetingHandler.pickRandomTitle()?.first ?: ""
                                val joinedSummary = collectCountSummaries.joinToString("，")
                                greeting + "，" +
                                        context.getString(R.string.calendar_card_summary_prefix_3, joinedSummary)
                            }

                            else -> null
                        }
                        AppLogger.i(
                            TAG,
                            "buildCardT8Summary summaryString = $welcomePrefix"
                        )
                        welcomePrefix?.let { summary ->
                            GreetingEntity(
                                content = TextContent(summary)
                            )
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            else -> null
        }
        AppLogger.i(
            TAG,
            "getCardSummary timeSlice:" + currentTimeSlice + ", baseGreeting: " + greetingEntity
        )
        return greetingEntity
    }

    /**
     * 构建临近任务提醒文案
     */
    @SuppressLint("StringFormatMatches")
    private fun buildRemindSummary(calendarData: CalendarData, cardType: CardType): String? {
        // The time is read once so that the task filter and the interval are measured from the
        // same instant.
        val currentTimeMillis = System.currentTimeMillis()

        val tasks = calendarData.tasks
        if (tasks == null || tasks.isEmpty()) {
            return null
        }

        // 寻找第一个未完成且结束时间晚于当前时间的任务
        val nextTask = tasks.firstOrNull { !it.isExpired && it.endTime > currentTimeMillis }
        if (nextTask == null) {
            return null
        }

        // 判断时间间隔是否在0到60分钟之内
        val minutesBetween = CalendarDateUtils.minutesBetween(currentTimeMillis, nextTask.endTime)
        // Example: endTime 45 minutes ahead gives 45 and builds a reminder; 60 or a negative value
        // returns null, and later tasks in the list are not checked.
        if (minutesBetween in 0..59) {
            val timeStr = CalendarDateUtils.formatTime(nextTask.endTime)
            val taskName = nextTask.title ?: ""
            // Ordinal 2 fills the template with the greeting, the formatted time, the task's
            // description and its title; a null description or title becomes an empty string.
            return when (cardType.ordinal) {
                1 -> {
                    // 样式一：无问候语
                    context.getString(R.string.calendar_card_summary_remind_1, timeStr, taskName)
                }
                2 -> {
                    // 样式二：有问候语
                    val greeting = GreetingHandler.pickRandomTitle()?.first ?: ""
                    val taskOwner = nextTask.description ?: ""
                    context.getString(R.string.calendar_card_summary_remind_2, greeting, timeStr, taskOwner, taskName)
                }
                else -> null
            }
        }

        return null
    }

    /**
     * 按日程、课程、任务的顺序生成数量摘要，数量为空的项不加入
     */
    private fun formatCountSummaries(eventCount: Int, taskCount: Int, courseCount: Int): ArrayList<String> {
        // Results are added as event, course, task, which differs from the parameter order, and a
        // null result from getCountSummary is left out.
        val summaries = ArrayList<String>()
        val eventSummary =
            CalendarSummaryUtils.getCountSummary(context, R.string.calendar_card_summary_format_event, eventCount)
        if (eventSummary != null) {
            summaries.add(eventSummary)
        }
        val courseSummary =
            CalendarSummaryUtils.getCountSummary(context, R.string.calendar_card_summary_format_course, courseCount)
        if (courseSummary != null) {
            summaries.add(courseSummary)
        }
        val taskSummary =
            CalendarSummaryUtils.getCountSummary(context, R.string.calendar_card_summary_format_task, taskCount)
        if (taskSummary != null) {
            summaries.add(taskSummary)
        }
        return summaries
    }

    /**
     * 根据日历数据中各列表的数量生成数量摘要
     */
    private fun collectCountSummaries(calendarData: CalendarData): ArrayList<String> {
        // A null list counts as zero, so these counts can differ from the subclass counts used by
        // the 24 slice.
        val eventCount = calendarData.events?.size ?: 0
        val taskCount = calendarData.todos?.size ?: 0
        val courseCount = calendarData.courses?.size ?: 0
        return formatCountSummaries(eventCount, taskCount, courseCount)
    }
}
