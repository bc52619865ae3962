/*
 * Defers fetching a SeedlingCardConfigDao from Koin until the closure is called, choosing the
 * component's own scope when it has one and otherwise ScopeProvider.rootScopeOf.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure3(private val component: KoinComponent) :
    () -> SeedlingCardConfigDao {
    /**
     * Null qualifier and null parameters mean only the plain SeedlingCardConfigDao binding is
     * looked up, with nothing passed to its factory.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * The type check decides which scope answers: a KoinScopeComponent uses its scope, every other
     * KoinComponent uses the scope from ScopeProvider.rootScopeOf.
     */
    override fun invoke(): SeedlingCardConfigDao =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(
            component
        ))
            .get(SeedlingCardConfigDao::class, qualifier, parameters)
}
