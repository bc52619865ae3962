/*
 * When invoked, this lazily looks up a CardConfigDataSource through Koin for the supplied
 * component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSpecialInlinedInjectDefaultClosure4(
    private val component: KoinComponent,
) : () -> CardConfigDataSource {

    override fun invoke(): CardConfigDataSource {
        // A scoped component uses its own scope; an unscoped one uses the root scope that
        // ScopeProvider returns for it.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
