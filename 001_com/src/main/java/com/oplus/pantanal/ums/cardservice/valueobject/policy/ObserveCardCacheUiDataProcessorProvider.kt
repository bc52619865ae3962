/*
 * Looks up the UIDataProcessor bound under the given qualifier on every invoke, so an instance
 * works as a plain supplier; the scope is Injector's own when it is a scope component, else
 * ScopeProvider's root scope for it.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.Injector
import com.oplus.garsatia.ums.cardservice.domain.card.cache.UIDataProcessor
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.StringQualifier

class ObserveCardCacheUiDataProcessorProvider(qualifier: StringQualifier) : () -> Any {
    private val component: KoinComponent = Injector
    private val qualifier: Qualifier = qualifier
    /**
     * Always null, so no parameters reach the binding.
     */
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<UIDataProcessor>(UIDataProcessor::class, qualifier, parameters)
    }
}
