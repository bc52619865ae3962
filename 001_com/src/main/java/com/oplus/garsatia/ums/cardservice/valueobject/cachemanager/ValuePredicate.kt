package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.deepthinker.sdk.app.awareness.DelayedActionRunnable
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager

class ValuePredicate(private val target: Any?, private val type: Int) :
    (Any?) -> Any {
    /**
     * Types 0 and 1 run side effects and return Unit; the last branch returns a Boolean.
     */
    override fun invoke(value: Any?) = when (type) {
        0 -> {
            target as CacheManagerImpl
            (value as PackageChangeEvent).apply {
                // Only change types 2 and 3 refresh the brand code list.
                if (changeType == 2 || changeType == 3) {
                    DebugLog.i("CacheManagerImpl") { "refreshBrandCodeList packageName = $packageName" }
                    // The refresh runs on the task executor, so this callback returns without
                    // waiting for it.
                    target.getCardServiceComponent().taskExecutor.execute(RefreshRequestCallback(target, packageName))
                }
            }
            Unit
        }

        1 -> {
            (target as UiDataChannelPolicy).apply {
                (value as CardIdentify).let {
                    // Skips the remove when nothing is pending.
                    if (pendingUnobserves.isNotEmpty()) {
                        DebugLog.i("UiDataChannelPolicy") { "mainHandler removeCallbacks" }
                        // Only a card that was waiting to be unobserved gets a delayed action,
                        // which runs after 1000 ms with its disposable.
                        pendingUnobserves.remove(it)?.let { disposable ->
                            handler.value.postDelayed(
                                DelayedActionRunnable(it, 1, this, disposable),
                                1000
                            )
                        }
                    }
                }
            }
            Unit
        }
        else -> {
            (target as List<*>).any {
                (it as DiscoveryCacheManager.SpecialIntentConfig.DefaultIntent).action == (value as String)
            }
        }
    }
}
