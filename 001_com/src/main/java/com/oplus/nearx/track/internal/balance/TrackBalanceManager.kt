package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One app id's balance: the per-minute counts of its created and uploaded events, counted one
 * [BalanceEventProcessor] at a time on its own thread, and when they were last uploaded.
 */
class TrackBalanceManager(
    val appId: Long,
    val balanceEventDao: BalanceEventDao,
    val remoteConfigManager: RemoteAppConfigManager
) {
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "track_balance_$appId") }

    /** when the counts were last uploaded (NTP time, ms); 0 until read from the preferences */
    @Volatile
    var lastUploadTime: Long = 0L
}
