/*
 * Dispatches one callback by kind over an untyped owner. Kind 0 turns a card config result into a
 * list and hands it to the repository on the IO coroutine scope. Kind 1 rebuilds a seeding proxy's
 * cards when the changed package belongs to it. Any other kind adds two columns to a SQLite table.
 * Owner and value must have the types that their branch casts to.
 */
package com.oplus.ums.card.configuration.repository

import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigChecks
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.repository.local.proxy.ObjectLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import kotlinx.coroutines.launch

class RepositoryEventHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val repository = owner as CardSwitchingMappingRepository
                val result = value as CardConfigResult2<*>
                // Success and cached results both supply their data. Any other state, or null
                // data, becomes an empty list, so the repository is still called with an empty
                // list.
                val configs = when {
                    CardConfigChecks.isActiveState(result) -> (result as CardConfigResult2.SuccessResult<*>).data
                    CardConfigChecks.isInactiveState(result) -> (result as CardConfigResult2.CachedResult<*>).data
                    else -> null
                } as List<CardConfig>? ?: emptyList()
                CardLogger.infoChunked(
                    "CardSwitchingMappingRepository",
                    "subscribeCardConfigChange size = " + configs.size,
                    false
                )
                // The call is launched on the IO scope, so this callback returns without waiting
                // for it.
                CoroutineScopes.getIoScope().launch {
                    repository.subscribeCardConfigChange(configs)
                }
            }
            1 -> {
                val proxy = owner as SeedingCardProviderProxy
                val event = value as CardChangeEvent
                CardLogger.debugLazy("SeedingCardProviderProxy", ObjectLogSupplier(event, 0))
                // Events for packages the proxy does not contain are only logged.
                if (!proxy.containsPackage(event.packageName)) {
                    CardLogger.infoChunked(
                        "SeedingCardProviderProxy",
                        "subscribePackageAccessChangeObservable do nothing",
                        false
                    )
                } else {
                    // Assembles the cards again, passing true, so the change is published.
                    proxy.assembleCardConfigs(proxy.entityCache, proxy.serviceSearchCache, true)
                }
            }
            else -> {
                // Priority gets a default of 10 so existing rows have a value for the NOT NULL
                // column; cardMaintain is added as nullable text.
                val db = owner as SupportSQLiteDatabase
                db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
                db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN cardMaintain TEXT")
            }
        }
    }
}
