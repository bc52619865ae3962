package com.garsatia.teltavel.dataproducer.bean

/**
 * 一天中的时间段：序号、结束小时（不含）、简报类型名与说明
 */
data class TimeSlice(
    val order: String,
    val endTimeHour: Int,
    val briefType: String,
    val des: String
)
