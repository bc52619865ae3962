/*
 * Resolves a PackageChangeObserver on each invoke, from the component's own Koin scope when it is
 * a KoinScopeComponent, otherwise from the root scope that ScopeProvider gives; qualifier and
 * parameters stay null.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.PackageChangeObserver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RpkCachedScannerSubscribePackageChangeObservableInlinedInjectDefaultClosure(
    private val thisInject: KoinComponent
) : () -> PackageChangeObserver {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): PackageChangeObserver {
        val component = thisInject
        // The scope is chosen again on every call, so the result follows whatever that scope holds
        // at the time.
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get(PackageChangeObserver::class, qualifier, parameters)
    }
}
