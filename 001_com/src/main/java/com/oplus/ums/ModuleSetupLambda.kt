/*
 * Kind 0 adds a root-scope singleton for SwitchStatusHandler to a Koin module. Its definition is
 * SwitchStatusFactory(0), which returns an EnhancedSwitchImpl. Any other kind treats the argument
 * as a Throwable and only logs its message. The suppression gives access to Koin's internal module
 * members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.ums

import com.oplus.ums.common.switches.SwitchStatusHandler
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

class ModuleSetupLambda(
    private val kind: Int
) : (Any?) -> Unit {
    @OptIn(KoinInternalApi::class)
    override fun invoke(module: Any?) {
        if (this.kind != 0) {
            androidx.window.embedding.CardErrorLog.error("getPackageAccessStateChangeObservable: e = ", (module as Throwable).message, "QuickAppCardProviderProxy")
            return
        }
        val koinModule = module as Module
        // SwitchStatusFactory with kind 0 ignores scope and parameters and builds an
        // EnhancedSwitchImpl. The singleton factory keeps that first instance.
        val factory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SwitchStatusHandler::class, null, SwitchStatusFactory(0), Kind.Singleton, emptyList())).also { koinModule.indexPrimaryType(it) }
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(factory)
        }
        KoinDefinition(koinModule, factory)
    }
}
