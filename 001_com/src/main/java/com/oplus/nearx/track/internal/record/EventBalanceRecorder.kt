/*
 * Reports balance data for newly stored track events: when the remote balance switch is on, it
 * packs the upload type and the events' times into a pooled BalanceEvent and queues its processing
 * on the app's balance manager executor.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.BalanceEventProcessor
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import java.util.concurrent.Executors

class EventBalanceRecorder(val appId: Long,
    val trackEventDao: TrackEventDao, remoteConfigManager: RemoteAppConfigManager) {

    val remoteConfigManager: RemoteConfig = remoteConfigManager

    /**
     * Each single-thread executor runs its tasks one at a time, in the order they were submitted.
     */
    val primaryExecutor = Executors.newSingleThreadExecutor(
            TimingThreadFactory(this))

    val secondaryExecutor = Executors.newSingleThreadExecutor(
            RealTimeThreadFactory(this))

    // Hands the event times of newly stored events to the app's balance manager when the balance switch is on.
    fun recordBalance(uploadType: Int, list: List<TrackEventEntity>) {
        if (remoteConfigManager.getBalanceSwitch()) {
            val instance = BalanceEvent.obtain()
            instance.uploadType = uploadType

            // The event times keep the entities' order, and an empty list still produces an event
            // with no timestamps.
            val list = list.mapTo(ArrayList<Long>(),
                    TrackEventEntity::eventTime)
            instance.createTimestamps = list

            val balanceManager: TrackBalanceManager = ContextManager.getTrackApi(appId).balanceManager
            // Processing runs asynchronously, so recordBalance returns before the event is
            // handled.
            balanceManager.executor.execute(BalanceEventProcessor(instance, balanceManager))
        }
    }
}
