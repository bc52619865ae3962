/*
 * Holds the shared state of the update queue: a priority-ordered task map that InsertRequestTask
 * fills and that the ticks of the polling observer stored here drain. Those ticks run on one
 * dedicated thread. It also decides whether a card may actively update yet.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardStateNotifier
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.abs

object GlobalStrategy : KoinComponent {
    var updateObserver: Disposable? = null

    /**
     * The descending comparator makes iteration visit the highest priority first, so priority 5
     * runs before priority 1.
     */
    val tasksByPriority = TreeMap<Int, MutableList<StrategyTask>>(compareByDescending<Int> { it })
    val batchTasks = HashMap<CardIdentify, HashMap<String, ActionStatus>>()

    val scheduler = Schedulers.from(Executors.newSingleThreadExecutor(GlobalStrategyThreadFactory()))

    internal val cardManager: CardStateNotifier by inject()

    /**
     * 检查主动更新的卡片间隔是否满足要求
     */
    fun isSatisfyMinActiveUpdateInterval(cardCreator: CardCreator, lastUpdateTimeMs: Long, curUpdateTimeMs: Long): Boolean {
        val cardConfig = cardCreator.config
        if (cardConfig?.supportActiveUpdate == true) {
            // Using abs makes the argument order irrelevant. toSeconds truncates, so 59,999 ms
            // counts as 59 s and fails a 60 s minimum.
            val interval = TimeUnit.MILLISECONDS.toSeconds(abs(lastUpdateTimeMs - curUpdateTimeMs))
            val minInterval = cardConfig.minActiveUpdateInterval
            DebugLog.i("GlobalStrategy", "isSatisfyMinActiveUpdateInterval: interval = $interval, minInterval = $minInterval")
            return interval >= minInterval
        }
        // A missing config, or a config without active-update support, always yields false.
        return false
    }
}
