/*
 * Pairs fetched data with the time it was stored and reports staleness against a default lifetime
 * of 15000 ms.
 */
package com.garsatia.teltavel.datamanager.cache

import com.garsatia.teltavel.foundation.model.OverallBriefData
import app.log.AppLogger

data class CacheEntry(
    val data: OverallBriefData,
    val timestamp: Long,
    val expireTime: Long = 15000L
) {
    val isExpired: Boolean get()  {
        val currentTime = System.currentTimeMillis()
        // With timestamp 1000 and expireTime 15000, the entry expires once the clock passes 16000;
        // exactly 16000 is still fresh.
        if (currentTime > timestamp + expireTime) {
            AppLogger.d("BriefDataCache", "isExpired return true: currentTime=$currentTime, timestamp=$timestamp, expireTime=$expireTime")
            return true
        }
        // A clock that moved backwards before the timestamp also counts as expired.
        if(currentTime < timestamp) {
            AppLogger.d("BriefDataCache", "time changed,isExpired return true: currentTime=$currentTime, timestamp=$timestamp")
            return true
        }
        return false
    }
}
