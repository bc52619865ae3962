/*
 * Base repository that owns one PublishSubject, handed out by getSubject; clear and isSwitchable
 * pass each call on to every local source in list order.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import io.reactivex.subjects.PublishSubject

abstract class AbstractCardConfigRepository : CardSwitchingStrategyCache {
    private val subject: PublishSubject<Boolean> = PublishSubject.create()

    final override fun getSubject(): PublishSubject<Boolean> = subject

    /** The local sources, consulted in list order. */
    abstract val localSources: List<CardConfigLocalSource>

    final override fun clear() {
        localSources.forEach { local ->
            local.clearLocal()
        }
    }

    final override fun isSwitchable(appLocalCardConfig: AppLocalCardConfig): Boolean {
        // The non-short-circuit or still calls shouldUpdate on every source after one returns
        // true, and an empty list gives false.
        return localSources.fold(false) { isSwitchable, local ->
            isSwitchable or local.shouldUpdate(appLocalCardConfig)
        }
    }
}
