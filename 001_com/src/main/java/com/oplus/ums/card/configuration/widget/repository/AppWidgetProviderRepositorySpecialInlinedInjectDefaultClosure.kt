/*
 * A no-argument supplier that looks up the CardExecutorHolder in Koin on every invoke; nothing is
 * cached, so each call asks the chosen scope again.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardExecutorHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppWidgetProviderRepositorySpecialInlinedInjectDefaultClosure(
    private val component: KoinComponent
) : () -> Any {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        // 组件自带作用域时从中获取，否则从根作用域获取
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            ScopeProvider.rootScopeOf(component)
        }
        // Null qualifier and parameters ask for the unqualified definition; Koin throws if no
        // matching definition can be resolved.
        return scope.get(CardExecutorHolder::class, qualifier, parameters)
    }
}
