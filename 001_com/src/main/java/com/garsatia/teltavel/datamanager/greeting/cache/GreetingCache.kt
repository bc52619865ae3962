/*
 * Each entry keeps the period key computed when it was put. get recomputes the key and drops the
 * entry when it differs, so expiry happens lazily on read.
 */
package com.garsatia.teltavel.datamanager.greeting.cache

import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * 问候语的内存缓存：同一小时（HOURLY）或同一时间段（TIMESLICE）内取到同一条问候语，过期后返回 null
 */
object GreetingCache {

    private class Entry(val entity: GreetingEntity, val config: CacheConfig, val period: String)

    private val entries = ConcurrentHashMap<String, Entry>()

    fun get(key: String): GreetingEntity? {
        val entry = entries[key] ?: return null
        if (entry.period != periodOf(entry.config, Calendar.getInstance())) {
            // The two-argument remove deletes only this entry, so a newer put for the same key is
            // kept.
            entries.remove(key, entry)
            return null
        }
        return entry.entity
    }

    fun put(key: String, entity: GreetingEntity, config: CacheConfig) {
        entries[key] = Entry(entity, config, periodOf(config, Calendar.getInstance()))
    }

    private fun periodOf(config: CacheConfig, now: Calendar): String {
        val day = "${now.get(Calendar.YEAR)}-${now.get(Calendar.DAY_OF_YEAR)}"
        val hour = now.get(Calendar.HOUR_OF_DAY)
        return when (config.strategy) {
            CacheStrategy.HOURLY -> "$day-$hour"
            // Example: with ranges [6,12) and [12,18), hour 13 gives index 1. Hours in no range,
            // and null ranges, all give -1 and share one period.
            CacheStrategy.TIMESLICE -> "$day-${config.timeRanges?.indexOfFirst { it.contains(hour) } ?: -1}"
        }
    }
}
