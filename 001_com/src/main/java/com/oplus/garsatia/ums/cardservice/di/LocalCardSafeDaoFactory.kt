/*
 * Koin definition that builds a new LocalAppCardSafeDao on each call and ignores the scope and
 * parameters.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.configuration.data.LocalAppCardSafeDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val localAppCardSafeDaoDefinition: Scope.(ParametersHolder) -> LocalAppCardSafeDao = {
    LocalAppCardSafeDao()
}
