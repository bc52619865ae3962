/*
 * Sub-business types with a string value and a sort rank. The extra properties and functions only
 * return value or sortOrder.
 */
package com.garsatia.teltavel.foundation.model

/**
 * 二级业务类型；sortOrder 越小越靠前
 */
enum class BriefSubBizType(val value: String, val sortOrder: Int) {
    CALENDAR_TODAY("calendar_today", 1),
    CALENDAR_TOMORROW("calendar_tomorrow", 2),
    HEALTH_STEP_INFO("health_step_info", 3),
    HEALTH_SPORT_STATUS("health_sport_status", 4),
    HEALTH_SLEEP_DATA("health_sleep_data", 5),
    HEALTH_MENSTRUATION("health_menstruation", 6),
    HEALTH_STATISTICS("health_statistics", 7),
    DEVICE_APP_USAGE("device_app_usage", 8),
    DEVICE_DATA_USAGE("device_data_usage", 9),
    /**
     * Int.MAX_VALUE puts UNKNOWN after every other entry in an ascending sort by sortOrder.
     */
    UNKNOWN("unknown", Int.MAX_VALUE);

    val code: String get() = value
    val desc: String get() = value
    /**
     * priorityLevel, priority and type all equal sortOrder.
     */
    val priorityLevel: Int get() = sortOrder
    val priority: Int get() = sortOrder
    val type: Int get() = sortOrder

    fun code(): String = value
    fun label(): String = value
    fun text(): String = value
    fun displayName(): String = value
}
