/*
 * Pairs timestamped event info and two counts with a nullable output string that can be reassigned
 * after construction.
 */
package calendar

data class CalendarLLMCache(
    val updateTime: Long,
    // 日程信息
    val eventInfo: String,
    // LLM返回的内容
    var outputContent: String?,
    val goingCount: Int,
    val notStartCount: Int
)
