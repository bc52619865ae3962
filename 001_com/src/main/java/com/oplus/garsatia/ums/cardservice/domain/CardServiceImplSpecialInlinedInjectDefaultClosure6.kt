/*
 * Resolves a CardCheckListener from Koin each time it is invoked, so it can serve as the
 * initializer for a lazy injection. It looks in the component's own scope when there is one, and
 * otherwise in the scope that ScopeProvider.rootScopeOf returns.
 */
package com.oplus.garsatia.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.CardCheckListener
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CardServiceImplSpecialInlinedInjectDefaultClosure6(
    private val component: KoinComponent
) : kotlin.jvm.functions.Function0<CardCheckListener> {
    /**
     * These are fixed at null, so the lookup asks for the unqualified CardCheckListener definition
     * and passes no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override operator fun invoke(): CardCheckListener {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            ScopeProvider.rootScopeOf(component)
        }
        return scope.get(
            CardCheckListener::class, qualifier, parameters
        )
    }
}
