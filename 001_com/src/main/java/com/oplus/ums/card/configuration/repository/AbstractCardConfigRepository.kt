package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import io.reactivex.subjects.PublishSubject

abstract class AbstractCardConfigRepository : CardConfigRepository {
    final override val subject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Clears each local source in order; with no local sources this does nothing.
     */
    final override fun clear() {
        localSources.forEach { local ->
            local.clearLocal()
        }
    }

    final override fun isSwitchable(appLocalCardConfig: AppLocalCardConfig): Boolean {
        // Folds with or, which does not short-circuit, so every local source's shouldUpdate runs
        // even after one returns true.
        return localSources.fold(false) { isSwitchable, local ->
            isSwitchable or local.shouldUpdate(appLocalCardConfig)
        }
    }
}
