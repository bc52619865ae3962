/*
 * Business types, each keyed by one string. Every property and function below returns that same
 * value, so they are interchangeable.
 */
package com.garsatia.teltavel.foundation.model

/**
 * 简报业务类型；value 为业务名称（与云端分组名 groupName 一致），各处日志与埋点用它
 */
enum class BriefBizType(val value: String) {
    CALENDAR("calendar"),
    WEATHER("weather"),
    AI_NEWS("ai_news"),
    AI_TOPIC_TRACKING("ai_topic_tracking"),
    TRAFFIC("traffic"),
    DELIVERY("delivery"),
    HEALTH("health"),
    DEVICE_USAGE("device_usage"),
    NORMAL_TAIL_BIZ("normal_tail_biz"),
    OPERATION("operation"),
    /**
     * UNKNOWN is an ordinary entry with the value unknown; this enum has no lookup from strings
     * back to entries.
     */
    UNKNOWN("unknown");

    val code: String get() = value
    val bizName: String get() = value
    val bizType: String get() = value
    val typeName: String get() = value

    fun code(): String = value
    fun typeName(): String = value
    fun text(): String = value
    fun label(): String = value
    fun displayName(): String = value
    fun getBizTypeName(): String = value
}
