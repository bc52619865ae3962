package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.configuration.repository.local.impl.LocalRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a new LocalRepositoryImpl and ignores the scope and parameters.
 */
internal val localRepositoryDefinition: Scope.(ParametersHolder) -> LocalRepositoryImpl = {
    LocalRepositoryImpl()
}
