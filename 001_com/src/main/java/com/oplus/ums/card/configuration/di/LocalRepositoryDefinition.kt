/*
 * Koin definition that ignores its scope and parameters and builds a new LocalCardConfigMerger,
 * typed as CardConfigMergeable, on each call.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.LocalCardConfigMerger

import com.oplus.ums.card.configuration.repository.local.CardConfigMergeable
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LocalRepositoryDefinition : Function2<Scope, ParametersHolder, CardConfigMergeable> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CardConfigMergeable = LocalCardConfigMerger()
}
