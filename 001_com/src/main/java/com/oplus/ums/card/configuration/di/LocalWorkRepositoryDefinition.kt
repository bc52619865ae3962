package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.LocalCardConfigMerger

import com.oplus.ums.card.configuration.repository.local.CardConfigMerger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LocalWorkRepositoryDefinition : Function2<Scope, ParametersHolder, CardConfigMerger> {
    /**
     * Builds a new LocalCardConfigMerger on each call, ignoring the scope and parameters.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CardConfigMerger = LocalCardConfigMerger()
}
