/*
 * Chosen per CacheConfig; GreetingCache turns each into a period key.
 */
package com.garsatia.teltavel.datamanager.greeting.cache

/** 问候语缓存的有效期：当前小时内，或当前所在的时间段内 */
enum class CacheStrategy {
    HOURLY,
    TIMESLICE
}
