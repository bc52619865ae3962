/*
 * Handles UI data arriving for one card. It either delivers the data now or only caches it, stores
 * it in the policy's data store, and records a statistics event for each outcome. Delivery happens
 * when the recorded card state equals 3, the config category is 100 or 6, the background updater
 * flags the data as forced, or batchSuccess is set. Otherwise the data is stored with a cache-mark
 * task. Errors in either path are logged and counted instead of propagating. Afterwards, the first
 * data arrival for each widget is reported once, under a lock on the shared reported map.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.policy.CardBackgroundUpdater
import com.oplus.pantanal.ums.cardservice.valueobject.policy.ObserveNotifyLogMessage
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy

internal class UiDataObserver(
    private val policy: UiDataChannelPolicy,
    private val identify: CardIdentify,
    private val widgetCode: String,
    private val callback: (ByteArray) -> Unit
) : (UIData) -> Unit {
    override fun invoke(uiData: UIData) {
        val card = policy.observeCache.findCard(identify)
        try {
            val isGlobalVisible = CardEventRecord.cardStates[identify] == 3
            // Otherwise the data is only cached and delivered later
            if (isGlobalVisible || card?.config?.category == 100 || card?.config?.category == 6 || CardBackgroundUpdater.isForceUpdate(
                    uiData.uiData
                ) || uiData.batchSuccess
            ) {
                DebugLog.debugLazy(
                    "UiDataChannelPolicy",
                    ObserveNotifyLogMessage(identify, uiData, card)
                )
                // Batch-successful data is stored and counted but not passed to the callback.
                if (!uiData.batchSuccess) {
                    this.callback(uiData.uiData)
                }
                val dataStore = policy.cardDataStore.value
                // A missing card or config stores the data under an empty package name.
                val configPkg = card?.config?.packageName ?: ""
                dataStore.storeUiData(configPkg, identify, uiData)
                CardStatistics.recordEvent(1002, null, widgetCode)
            } else {
                DebugLog.debug("UiDataChannelPolicy") {
                    "${identify.toDisplayName()} observeCardService: card not visible, cache data, size=${uiData.uiData.size}, cardConfig=${card?.config}"
                }
                val dataStore = policy.cardDataStore.value
                val configPkg = card?.config?.packageName ?: ""
                dataStore.storeUiDataWithPolicy(configPkg, identify, uiData, CardCacheMarkTask(policy, identify))
                CardStatistics.recordEvent(1003, null, widgetCode)
            }
        } catch (th: Throwable) {
            DebugLog.error(
                "UiDataChannelPolicy",
                "${identify.toDisplayName()} observeCardService: convertUiData error = ${th.message}"
            )
            // The reporting step below still runs after an error.
            CardStatistics.recordEvent(1004, null, widgetCode)
        }
        val context = policy.context
        val dataReportedMap = CardStatistics.dataReportedMap
        // Report the first data arrival of this widget only once
        synchronized(dataReportedMap) {
            // Only an explicit false triggers the report, so a widget missing from the map is
            // skipped. Setting true afterwards prevents repeat reports.
            if (dataReportedMap[widgetCode] == false) {
                // Pending handler messages that use widgetCode as their token are removed before
                // the report.
                CardStatistics.handler.value.removeCallbacksAndMessages(widgetCode)
                CardStatistics.reportCardEvent(context, identify, 3)
                dataReportedMap[widgetCode] = true
            }
        }
    }
}
