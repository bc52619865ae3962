/*
 * Supplies a Context from Koin. A component that has its own scope is resolved from that scope,
 * and any other component from the root scope that ScopeProvider returns for it.
 */
package com.oplus.ums.card.configuration.data

import android.content.Context
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class RestApiServiceSpecialInlinedInjectDefaultClosure(private val component: KoinComponent) : () -> Context {
    override operator fun invoke(): Context =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(Context::class, null, null)
}
