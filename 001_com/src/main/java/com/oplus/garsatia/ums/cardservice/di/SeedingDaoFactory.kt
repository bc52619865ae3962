/*
 * Supplies a Koin definition that builds a new LocalSeedingCardSafeDao on each call. It also
 * supplies an extension that stores an extra-info string on a result entity through
 * DecisionProvider and returns that call's result.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.configuration.data.LocalSeedingCardSafeDao
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val localSeedingCardSafeDaoDefinition: Scope.(ParametersHolder) -> LocalSeedingCardSafeDao = {
    LocalSeedingCardSafeDao()
}

internal val setSgExtraInfo: ResultEntity.(String) -> Any?
    get() = { extraInfo ->
        DecisionProvider.setSgExtraInfo(this, extraInfo)
    }
