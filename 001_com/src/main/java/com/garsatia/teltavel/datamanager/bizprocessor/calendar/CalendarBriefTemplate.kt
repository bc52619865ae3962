package com.garsatia.teltavel.datamanager.bizprocessor.calendar

/**
 * The calendar brief's cards: the service ids of the test and release environments, the card size
 * the top card needs, and the words that name the item's kind in the top summary.
 */
enum class CalendarBriefTemplate(
    private val testIds: List<String>,
    private val releaseIds: List<String>,
    private val size: Int,
    val prefixText: String,
    val suffixText: String
) {
    NORMAL_EVENT(listOf("4293972751"), listOf("536878852"), 2, "", "日程"),
    TOP_EVENT(listOf("4293972752"), listOf("536878853"), 5, "有一个", "日程"),
    TOP_COURSE(listOf("4293972753"), listOf("536878854"), 5, "有一节", "课程"),
    TOP_TASK(listOf("4293972752"), listOf("536878853"), 5, "有一项", "待办");

    fun testServiceIds(): List<String> = testIds

    fun releaseServiceIds(): List<String> = releaseIds

    fun cardSize(): Int = size
}
