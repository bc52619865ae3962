/*
 * Lists the brief's content switches, each with a numeric id, a name string, an optional
 * description string and a settings category. getName and getDesc resolve the strings through a
 * Context, and findById maps a stored id back to its entry.
 */
package com.garsatia.teltavel.settings.data

import android.content.Context
import androidx.annotation.Keep
import com.oplus.pantanal.ums.R

/**
 * 简报的内容开关：每个开关属于一个设置分类
 */
@Keep
enum class ValteVexType(
    val id: Int,
    val nameResId: Int,
    val descResId: Int,
    val category: ValteVexCategory,
) {
    /**
     * The ids are unique and run from 0 to 13, so findById matches at most one entry; a descResId
     * of -1 marks an entry with no description.
     */
    WEATHER_INFO(0, R.string.brief_switch_weather_info, -1, ValteVexCategory.WEATHER_TRAVEL),
    TRAVEL_SUGGESTIONS(1, R.string.brief_switch_travel_suggestions, -1, ValteVexCategory.WEATHER_TRAVEL),
    UPCOMING_EVENTS(2, R.string.brief_switch_upcoming_events, -1, ValteVexCategory.SCHEDULE_TASKS),
    SCHEDULE_TODO(3, R.string.brief_switch_schedule_todo, -1, ValteVexCategory.SCHEDULE_TASKS),
    SUGGESTED_TASKS(4, R.string.brief_switch_suggested_tasks, -1, ValteVexCategory.SCHEDULE_TASKS),
    COURSE_INFO(5, R.string.brief_switch_course_info, -1, ValteVexCategory.SCHEDULE_TASKS),
    SPORTS_HEALTH(6, R.string.brief_switch_sports_health, -1, ValteVexCategory.SPORTS_HEALTH),
    SLEEP_HEALTH(7, R.string.brief_switch_sleep_health, -1, ValteVexCategory.SPORTS_HEALTH),
    MENSTRUAL_REMINDER(8, R.string.brief_switch_menstrual_reminder, -1, ValteVexCategory.SPORTS_HEALTH),
    SCREEN_TIME(9, R.string.brief_switch_screen_time, -1, ValteVexCategory.DEVICE_HEALTH),
    DATA_USAGE(10, R.string.brief_switch_data_usage, -1, ValteVexCategory.DEVICE_HEALTH),
    AI_NEWS(11, R.string.brief_switch_ai_news, -1, ValteVexCategory.NEWS),
    TOPIC_RECOMMENDATIONS(12, R.string.brief_switch_topic_recommendations, -1, ValteVexCategory.NEWS),
    LOGISTICS_INFO(13, R.string.brief_switch_logistics_info, -1, ValteVexCategory.MORE);

    fun getName(context: Context) = context.getString(nameResId)

    /**
     * For -1 the method returns at once without calling getString, which would throw
     * Resources.NotFoundException for an id that names no resource.
     */
    fun getDesc(context: Context) = if (descResId == -1) "" else context.getString(descResId)

    @Keep
    companion object {
        // Returns null when no entry carries this id.
        fun findById(id: Int): ValteVexType? = entries.find { it.id == id }
    }
}
