/*
 * When invoked, this resolves the HiddenPackageStore instance from Koin for the wrapped component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSpecialInlinedInjectDefaultClosure2(
    private val component: KoinComponent,
) : () -> HiddenPackageStore {

    override fun invoke(): HiddenPackageStore {
        // The component's own Koin scope is used when it has one, and otherwise the root scope
        // given by ScopeProvider is used.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
