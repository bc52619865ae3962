/*
 * A function object whose behaviour depends on type. Type 1 treats target as a UiDataChannelPolicy
 * and value as a CardIdentify, and reschedules that card's pending unobserve. Any other type
 * checks whether the target list holds a default intent whose action equals value.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager

class ValuePredicate(private val target: Any?, private val type: Int) :
    (Any?) -> Any {
    /**
     * Type 1 runs a side effect and returns Unit; the last branch returns a Boolean.
     */
    override fun invoke(value: Any?) = when (type) {
        1 -> {
            (target as UiDataChannelPolicy).apply {
                (value as CardIdentify).let {
                    if (pendingUnobserves.isNotEmpty()) {
                        DebugLog.i("UiDataChannelPolicy") { "mainHandler removeCallbacks" }
                        // remove both reads and clears the pending entry, so each entry is
                        // scheduled at most once through this path. The unobserve then runs about
                        // one second later on the policy's handler.
                        pendingUnobserves.remove(it)?.let { observeResStr ->
                            handler.value.postDelayed({ unObserve(observeResStr) }, 1000)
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
