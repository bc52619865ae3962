/*
 * Runs one of three reactions to a value, chosen by kind, against the owner it is built with. Kind
 * 0 stores a dev card config and republishes the merged configs through CloudCardConfigStore. Kind
 * 1 turns a package change into a delayed observable for CardConfigRepository. Any other kind
 * refreshes a StaticCardProviderProxy when given true. Each branch casts both owner and value, so
 * a mismatched pair throws ClassCastException.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardEventHandler
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ConsumerFunctionAdapter
import com.oplus.pantanal.ums.cardservice.valueobject.policy.ServiceSupplier
import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.data.MigrationStepO
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.proxy.LogMessageSupplier
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.card.configuration.repository.local.IndexedStatusSupplier
import com.oplus.ums.card.configuration.repository.local.impl.DevCardConfigCache
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.oplus.ums.card.middle.utils.JsonUtils
import io.reactivex.internal.operators.observable.ObservableTakeUntil
import io.reactivex.internal.operators.observable.g_2
import io.reactivex.internal.operators.observable.k_2
import org.koin.core.component.KoinComponent
import io.reactivex.Observable as CardObservable
import java.util.concurrent.TimeUnit

class CloudStoreCallback(val owner: KoinComponent, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
            val store = owner as CloudCardConfigStore
            val po = p1 as RawCardConfigPO
            CardLogger.debug("CloudCardConfigStore", "notifyDataChangeForDev done")
            val cacheCards = store.loadCardConfigs()
            val devCards: MutableList<RawCardConfigPO> = DevCardConfigCache.loadDevCards().toMutableList()
            // Entries picked by MigrationStepO(po, 1) are dropped before po is appended, so po
            // always ends up last in the dev list.
            if (!devCards.isEmpty()) devCards.removeAll(MigrationStepO(po, 1))
            devCards.add(po)
            // The dev list is saved as JSON under dev_key before merging; if the conversion yields
            // null, an empty string is stored instead.
            CardPreferences.putString("dev_key", JsonUtils.listToJson(devCards) ?: "")
            val mergedConfigs = DevCardConfigCache.mergeCardConfigs(devCards, cacheCards)
            val result = CardConfigResult2.SuccessResult(mergedConfigs, 2)
            store.publishResult(result, null, false)
            Unit
        }
            1 -> {
                val repository = owner as CardConfigRepository
                val event = p1 as PackageChangeEvent
                val type = event.type
                // Only event types 3 and 4 start the delayed work; any other type is logged and
                // answered with g_2.a.
                if (type != 4 && type != 3) {
                    CardLogger.debug("CardConfigRepository", "subscribePackageChange4Ocs, add or remove, do nothing")
                    g_2.a
                } else {
                    CardLogger.debugLazy("CardConfigRepository", LogMessageSupplier(event, 1))
                    // Fires after 10 seconds, cancelled once stopSubject emits first
                    val timer = CardObservable.timer(10L, TimeUnit.SECONDS)
                    val handler = CardEventHandler(event, 2)
                    val source = k_2(timer, ConsumerFunctionAdapter(handler, 2))
                    // A missing stopSubject throws NullPointerException with the message "other is
                    // null" before any stream is built.
                    val stopSubject = repository.stopSubject ?: throw NullPointerException("other is null")
                    ObservableTakeUntil(source, stopSubject)
                }
            }
            else -> {
            val proxy = owner as StaticCardProviderProxy
            val isValid = p1 as Boolean
            CardLogger.debugLazy("StaticCardProviderProxy", ServiceSupplier(isValid, 4))
            if (isValid) {
                CardLogger.debugLazy("StaticCardProviderProxy", IndexedStatusSupplier(1))
                // toList copies pendingItems and loadedItems, so refresh works on snapshots taken
                // now rather than on the proxy's live collections.
                proxy.refresh(
                    proxy.pendingItems.toList(),
                    proxy.loadedItems.toList(),
                    initLoad = true
                )
            }
            // Kind 0 and this fallback kind return Unit, so only kind 1 can feed a caller that
            // needs an ObservableSource.
            Unit
        }
        }
    }
}
