/*
 * Manages one card: construction subscribes to the UI stream from dataChannel.loadUi and hands
 * each UIData to strategy.sendCardData with a CardUpdateHandler. runAction records any
 * "life_circle" value from the action into lifecycle, then sends the action through
 * strategy.sendCard. When the subscription is disposed, the callback clears the UI and releases
 * the card in strategy. It deletes cached UI data only if runAction last set lifecycle to
 * "unsubscribed", so that call must come before disposal.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.garsatia.ums.cardservice.domain.CardUiProvider
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import card.manager.CardAction2
import garsatia.decision.DecisionCardConfig
import io.reactivex.subjects.BehaviorSubject
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import io.reactivex.disposables.Disposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 负责管理一张独立卡片的生命周期和数据流转。
 */
class Card(
    val identify: CardIdentify,
    val dataChannel: CardUiProvider, // 获取ui
    val strategy: CardDataChannel,
    val config: DecisionCardConfig?,
    bytes: ByteArray?,
) : KoinComponent
{
    // Resolved lazily through Koin, so it is only looked up when the dispose callback first uses
    // it.
    val cardCacheService: CardDataStore by inject()
    val uiDataSubject: BehaviorSubject<UIData> = BehaviorSubject.create()
    // Holds the last "life_circle" value from runAction, starting at "create"; the dispose
    // callback reads it.
    var lifecycle = "create"
    val subscription: Disposable?

    init {
        // 订阅卡片的UI数据, 收到后交给strategy推送
        subscription = dataChannel.loadUi(identify, bytes)
                .map {
                    it
                }
                .doOnDispose {
                    DebugLog.i("Card", "${identify.toDisplayName()} doOnDispose $this" +
                            "lifecycleStatue:$lifecycle")
                    // Any other lifecycle value, including "create", keeps the cached UI data.
                    if ("unsubscribed" == lifecycle) {
                        DebugLog.d("Card", "${identify.toDisplayName()} doOnDispose, " +
                                "delete card cache when unsubscribed")
                        cardCacheService.removeUiData(identify)
                    }
                    // These steps run on every disposal, whatever the lifecycle value.
                    CardStatistics.recordEvent(910, null, identify.toIdentityKey())
                    dataChannel.clearUi(identify)
                    strategy.releaseCard(identify)
                }
                .subscribe(
                    { uiData -> updateCardData2(uiData) },
                    { throwable -> uiDataSubject.onError(throwable) }
                )
    }

    fun runAction(action: CardAction2) {
        // When the action has no "life_circle" entry, the previous lifecycle value is kept.
        val lifecycleStatus = action.params["life_circle"]
        lifecycleStatus?.let {
            lifecycle = it
        }
        DebugLog.d("Card", "${identify.toDisplayName()} requestAction: " +
                    "start tryRunAction = ${action.params}")
        // The lifecycle value is updated before this call, so it records the status that arrived
        // with this action.
        CardStatistics.recordCardStep(identify, lifecycle, 3)
        // 通过strategy执行Action
        strategy.sendCard(action, identify, CardActionHandler(this, 0))
    }

    private fun updateCardData2(uiData: UIData) {
        DebugLog.d("Card", "${identify.toDisplayName()} tryUpdate: start tryUpdate, " +
                "uiData = ${uiData.hashCode()}")
        val cardTag = identify.toIdentityKey()
        // The time is taken when each UIData arrives and is sent with event 1000 before the data
        // is passed to strategy.
        val startTime = System.currentTimeMillis()
        CardStatistics.recordEvent(1000, startTime, cardTag)
        strategy.sendCardData(
            identify,
            uiData.uiData,
            CardUpdateHandler(this, cardTag)
        )
    }
    override fun toString(): String {
        return "Card(identify=$identify)"
    }
}
