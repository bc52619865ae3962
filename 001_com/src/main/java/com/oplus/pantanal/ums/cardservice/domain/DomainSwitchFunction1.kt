/*
 * The mapping depends on type. Type 0 ignores the argument and returns the config from the owning
 * card service's repository. Any other type treats owner as QuickAppCardProviderProxy and the
 * argument as raw card configs. It notifies the proxy with copies of all cards and the pending
 * cards, then returns Unit.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.pantanal.ums.cardservice.valueobject.policy.ServiceSupplier
import org.koin.core.component.KoinComponent

class DomainSwitchFunction1(
    val owner: KoinComponent,
    val type: Int
) : (Any) -> Any? {

    override fun invoke(p1: Any): Any? {
        return when (type) {
            0 -> {
                (owner as CardServiceImpl).cardRepositoryLazy.value.getConfig()
            }
            else -> {
                val proxy = owner as QuickAppCardProviderProxy
                val cards = p1 as List<RawCardConfigPO>
                CardLogger.debugLazy(
                    "QuickAppCardProviderProxy", ServiceSupplier(cards, 3)
                )
                val isPendingEmpty = proxy.pendingCards.isEmpty()
                // Incoming cards are added only when nothing is pending. Otherwise they are
                // dropped, and the existing pending list is what gets notified.
                if (isPendingEmpty) {
                    proxy.pendingCards.addAll(cards)
                }
                // merge card
                val newCardInfoList = ArrayList(proxy.allCards)
                val pendingList = ArrayList(proxy.pendingCards)
                proxy.notifyDataChange(newCardInfoList, pendingList, true)
                Unit
            }
        }
    }

}
