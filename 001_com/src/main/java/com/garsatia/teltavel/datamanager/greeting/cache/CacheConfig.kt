package com.garsatia.teltavel.datamanager.greeting.cache

/** 一条问候语缓存的有效期策略；TIMESLICE 时按 timeRanges 划分时间段 */
data class CacheConfig(
    val strategy: CacheStrategy,
    val timeRanges: List<TimeRange>?,
    val key: String
)
