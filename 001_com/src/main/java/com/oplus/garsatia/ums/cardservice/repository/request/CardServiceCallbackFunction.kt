/*
 * One callable whose constructor type picks what it does with its single argument. Type 0 logs a
 * Throwable's message through ErrorLogger. Type 1 registers a singleton IPreviewCallback
 * definition in a Koin Module. Type 2 writes a JSON list of filtered card configs into a Bundle
 * under "filteredCard". Any other type logs a Throwable through CardLogger. Every branch casts p1
 * without checking first, so a mismatched argument throws ClassCastException, and every branch
 * returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.garsatia.ums.cardservice.repository.request

import activityresult.ErrorLogger
import android.os.Bundle
import com.oplus.ums.ServiceFactoryLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.vo.toFilteredCard
import com.oplus.ums.card.configuration.repository.CardConfigLogger
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.middle.utils.JsonUtils
import com.garsatia.server.content.servicecore.core.IPreviewCallback
import kotlin.reflect.KClass
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry
import org.koin.java.KoinJavaComponent

/**
 * Shared one-argument callback; [type] selects which of its creators' lambdas this instance runs.
 */
open class CardServiceCallbackFunction(private val type: Int) : (Any?) -> Any? {

    /**
     * Branch 1 uses Koin internals (indexPrimaryType, _createdAtStart, prepareForCreationAtStart),
     * which need this opt-in.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                ErrorLogger.logError(
                    "requestEstablishCardObservable: error = ",
                    (p1 as Throwable).message,
                    "CardServiceDisplayDataRepository"
                )
                return Unit
            }
            1 -> {
                val module = p1 as Module
                val definition = ServiceFactoryLambda(0)
                val rootScopeQualifier = ScopeRegistry.rootScopeQualifier
                val kind = Kind.Singleton
                val secondaryTypes = emptyList<KClass<*>>()
                // The definition lives in the root scope with no qualifier and no secondary types,
                // so only lookups by IPreviewCallback itself find this single-instance factory.
                val factory = SingleInstanceFactory(BeanDefinition(rootScopeQualifier, IPreviewCallback::class, null, definition, kind, secondaryTypes)).also { module.indexPrimaryType(it) }
                // A module declared created-at-start queues the factory, so the instance is built
                // when Koin starts and not on the first get.
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
                // The KoinDefinition is discarded, because the module calls above have already
                // registered the factory.
                KoinDefinition(module, factory)
                return Unit
            }
            2 -> {
                val bundle = p1 as Bundle
                CardConfigLogger.scheduleLoggerTask(4)
                val map = KoinJavaComponent.get<CardConfigDataSource>(CardConfigDataSource::class.java).getCardConfigExtraMap(null)
                val list = ArrayList<Any?>(map.size)
                // Each map value becomes one list element in the map's iteration order, and the
                // keys are dropped.
                for (entry in map.entries) {
                    list.add(entry.value.toFilteredCard())
                }
                // The list is stored as one JSON string, so whoever reads the Bundle must parse it
                // back.
                bundle.putString("filteredCard", JsonUtils.toJsonString(list))
                return Unit
            }
            else -> {
                val error = p1 as Throwable
                CardLogger.errorWithThrowable("SeedingCardProviderProxy", "updateLocalSeedingCardConfig error", error)
                return Unit
            }
        }
    }
}
