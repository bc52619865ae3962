/*
 * Adds a singleton definition for CardAction to a Koin module passed in untyped, by hand. The
 * file-level suppression lets it reach Koin internals such as indexPrimaryType and
 * _createdAtStart. The argument must be a Module, or the cast throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.ums

import cardaction.CardAction
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * Registers CardAction as a root-scope singleton backed by StaticSdkCallbackDefinition.
 */
class DynamicModuleLambda : (Any?) -> Unit {
    @OptIn(KoinInternalApi::class)
    override fun invoke(module: Any?) {
        val koinModule = module as Module
        val factory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, CardAction::class, null, StaticSdkCallbackDefinition(), Kind.Singleton, emptyList())).also { koinModule.indexPrimaryType(it) }
        // A module declared with createdAtStart also queues the factory, so Koin builds the
        // instance at startup instead of on first lookup.
        if (koinModule._createdAtStart) {
            koinModule.prepareForCreationAtStart(factory)
        }
        KoinDefinition(koinModule, factory)
    }
}
