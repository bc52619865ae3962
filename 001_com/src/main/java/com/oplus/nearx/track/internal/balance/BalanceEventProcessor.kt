/*
 * Stores one BalanceEvent's timestamps in the balance database as per-minute counts, may start an
 * upload, and returns the event to the pool. Upload timestamps less than a week old are grouped by
 * minute and inserted as upload counts. The time since the manager's last upload, read from shared
 * preferences when it is not cached, is then compared with the remote interval to decide whether
 * to run BalanceUploadTask inline. Create timestamps are inserted with one count each. Both lists
 * are then cleared and the event is pooled, so run must be the event's last use.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.upload.request.BalanceUploadRequest
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * @Package com.oplus.nearx.track.internal.balance
 * @Description: balance事件处理器
 */
internal class BalanceEventProcessor(
    private val event: BalanceEvent,
    private val manager: TrackBalanceManager
) : Runnable {
    override fun run() {
        if (event.uploadTimestamps != null && event.uploadTimestamps!!.isNotEmpty()) {
            val timestampMap = ConcurrentHashMap<Long, Long>()
            NtpHelper.getTime { utc, _ ->
                event.uploadTimestamps?.forEach {
                    // 过滤一周前的日志
                    if (utc - it >= 604800000L) {
                        return@forEach
                    }
                    // Floors to the start of the minute: 125000 ms becomes 2 * 60000 = 120000, so
                    // events in the same minute share one key.
                    val timestamp = it / 60000L * 60000L
                    // The first hit in a bucket stores 1, and each later hit adds one.
                    if (timestampMap.containsKey(timestamp)) {
                        val count = timestampMap[timestamp]
                        count?.run { timestampMap.replace(timestamp, this + 1) }
                    } else {
                        timestampMap.putIfAbsent(timestamp, 1L)
                    }
                }
            }
            timestampMap.forEach {
                manager.balanceEventDao.insertBalanceUploadCount(it.key, event.uploadType, it.value)
            }
            NtpHelper.getTime { utc, _ ->
                if (manager.lastUploadTime <= 0L) {
                    manager.lastUploadTime = SharePreferenceHelper.getInstance(manager.appId)
                        .getLong("balance_last_upload_time")
                }
                // abs makes a stored time later than the current time still count as elapsed
                // distance.
                val interval = abs(utc - manager.lastUploadTime)

                val isTimeToUpload =
                    interval > manager.remoteConfigManager.getBalanceUploadInterval()

                if (manager.lastUploadTime <= 0L) {
                    manager.lastUploadTime = SharePreferenceHelper.getInstance(manager.appId)
                        .getLong("balance_last_upload_time")
                }
                Logger.debug(
                    LogHelper.logger,
                    "TrackBalanceContext", "appId=[" + manager.appId +
                            "] checkBalanceUpload " +
                            "lastUploadTime=" + manager.lastUploadTime + ", interval =" + interval + ", isTimeToUpload=" + isTimeToUpload,
                    12
                )
                if (isTimeToUpload) {
                    BalanceUploadTask(
                        manager.appId,
                        manager.balanceEventDao,
                        manager.remoteConfigManager,
                        BalanceUploadRequest(manager.appId)
                    ).run()
                }
            }
        }

        if (event.createTimestamps != null) {
            event.createTimestamps!!.forEach {
                // Create timestamps are counted one per event in their minute bucket, with no
                // age filter.
                val timestamp = it / 60000L * 60000L
                manager.balanceEventDao.insertBalanceCreateCount(timestamp, event.uploadType, 1)
            }
        }

        // 回收对象
        event.run {
            // The lists are nulled under the event's lock before pooling, so a reused instance
            // does not carry old timestamps into its next run.
            synchronized(this) {
                createTimestamps = null
                uploadTimestamps = null
                BalanceEvent.pool.offer(event)
            }
        }
    }
}
