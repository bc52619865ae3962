/*
 * Looks up the Context from Koin. If the component is a KoinScopeComponent, its own scope is used;
 * otherwise the lookup uses the root scope that ScopeProvider returns for that component.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import android.content.Context
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * 从 Koin 作用域中获取 [CardServiceDisplayDataRepository] 所需的 [Context].
 */
class CardServiceDisplayDataRepositorySpecialInlinedInjectDefaultClosure(val component: KoinComponent) : () -> Context {
    override operator fun invoke(): Context {
        return ((component as? KoinScopeComponent)?.scope
            ?: ScopeProvider.rootScopeOf(component)).run {
            this.get(
                clazz = Context::class
            )
        }
    }
}
