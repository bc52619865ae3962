/*
 * When invoked, this fetches the AuthManager from Koin on behalf of the wrapped component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSpecialInlinedInjectDefaultClosure5(
    private val component: KoinComponent,
) : () -> AuthManager {

    override fun invoke(): AuthManager {
        // The component's scope is preferred when it has one, with ScopeProvider's root scope as
        // the fallback.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
