/*
 * Koin definition building a new PackageChangeObserver per call; it is registered as a single, so
 * Koin keeps the first one.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.observer.PackageChangeObserver

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PackageChangeObserverDefinition : Function2<Scope, ParametersHolder, PackageChangeObserver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PackageChangeObserver = PackageChangeObserver()
}
