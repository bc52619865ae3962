/*
 * Reports whether a card type has configuration in each of three sources: the card config manager,
 * the cloud config DAO and CloudCardConfigTableAdapter. checkCard runs on the IO scope and gathers
 * a total count and a per-type presence flag for each source. It then logs and tracks the result
 * and passes a CheckResult to the callback from that background coroutine.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor
import com.oplus.ums.card.configuration.CardCheckListener
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CheckResult
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 小组件的配置检查类<br></br>
 * 包括三部分: （1）小组件的配置表 （2）云配置表 （3）CloudCardConfigTableAdapter 提供的云配置
 *
 */
internal class CardConfigChecker : CardCheckListener, KoinComponent {
    companion object {
        private const val TAG: String = "CardConfigChecker"
    }

    /**
     * Both stores are resolved lazily through Koin on first access, which happens inside the
     * coroutine.
     */
    private val configStore: CardConfigManager by inject()

    private val cloudConfigStore: CardConfigDao by inject()

    override fun checkCard(cardType: Int, callback: (CheckResult) -> Unit) {
        CoroutineScopes.getIoScope().launch {
            runCatching {
                CardLogger.logDebug(TAG, "checkByCardType in: $cardType")
                val localConfigCount = configStore.cardCount
                val cloudConfigCount = cloudConfigStore.count()
                val localCoreConfigCount = CloudCardConfigTableAdapter.getCloudCardConfigCount()
                // The count check short-circuits, so the per-type lookup runs only when the source
                // has entries. A source with count 0 yields false.
                val hasLocalConfig = localConfigCount > 0 &&
                    configStore.getCardConfig(cardType) != null
                val hasCloudConfig = cloudConfigCount > 0 &&
                    cloudConfigStore.getByType(cardType).isNotEmpty()
                val hasCoreCloudConfig = localCoreConfigCount > 0 &&
                    CloudCardConfigTableAdapter.getCardConfigEntitiesByType(cardType).isNotEmpty()
                val result = CheckResult(
                    localConfigCount,
                    cloudConfigCount,
                    localCoreConfigCount,
                    hasLocalConfig,
                    hasCloudConfig,
                    hasCoreCloudConfig
                )
                val message = "checkByCardType: $cardType, result: $result"
                CardLogger.logDebug(TAG, message)
                CardErrorMonitor.track(0, message)
                // The call sits inside runCatching, so an exception thrown by the callback is
                // caught and logged by the failure branch below.
                callback.invoke(result)
            }.onFailure {
                val message = "checkByCardType: $cardType, failed: ${it.message}"
                CardLogger.logDebug(TAG, message)
                CardErrorMonitor.track(0, message)
            }
        }
    }
}
