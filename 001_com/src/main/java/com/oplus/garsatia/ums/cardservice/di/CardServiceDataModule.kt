/*
 * Builds the card service's data layer in a Koin module and wires in the service entry.
 * CardServiceDataModule runs registerDataModules and then CardModuleInitializer for the same kind,
 * both on one Module. The storage definitions chain: the DAO comes from the database singleton,
 * and the cache repository comes from the DAO. Koin resolves them in that order on first use.
 * Lambdas for formatting service info and mapping decision results are also here.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerHolder
import com.oplus.pantanal.ums.cardservice.ScopedExecutorSchedulerHolder
import com.oplus.garsatia.ums.cardservice.domain.card.cache.AdviceStrategy
import com.oplus.garsatia.ums.cardservice.domain.card.cache.PassThroughStrategy
import com.oplus.garsatia.ums.cardservice.domain.card.cache.UIDataProcessor
import com.oplus.garsatia.ums.cardservice.interfaces.service.interfaces.CardServiceMarker
import com.oplus.pantanal.ums.cardservice.repository.CacheDataRepository
import com.oplus.garsatia.ums.cardservice.repository.request.CardDisplayDataDao
import com.oplus.garsatia.ums.cardservice.repository.request.CardServiceDisplayDataRepository
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDatabase
import com.oplus.ums.card.configuration.data.ConfigLambdaHandler
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.binds

/**
 * Executor holders and storage are singletons. Each of the two UIDataProcessor factories returns a
 * fresh instance per lookup. They must be requested by the qualifier name normal or advice,
 * because neither is bound without a qualifier.
 */
internal val registerDataModules: Module.() -> Unit
    get() = {
        single { ExecutorSchedulerHolder() }
        single { ScopedExecutorSchedulerHolder() }
        single<CacheDataDatabase> { DatabaseAndDaoDefinition(0).invoke(this, it) as CacheDataDatabase }
        single<CacheDataDao> { get<CacheDataDatabase>().getCacheDataDao() }
        single<CacheDataRepository> { CacheDataRepository(get()) }
        single { CardServiceDisplayDataRepository() }
            .binds(arrayOf(CardDisplayDataDao::class, CardServiceMarker::class))
        // Two processor variants, resolved by qualifier
        factory<UIDataProcessor>(named("normal")) { PassThroughStrategy() }
        factory<UIDataProcessor>(named("advice")) { AdviceStrategy() }
    }

/**
 * The card service's Koin module body ([CardServiceModule]): the data layer and the service entry
 * with what it needs ([CardModuleInitializer] of the same kind); the entry ([AppService]) loads the
 * domain singletons (registerModules) when it starts.
 */
internal class CardServiceDataModule(private val kind: Int) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.registerDataModules()
        // Passes the same kind, so the service entry is set up for the same variant as this
        // module.
        CardModuleInitializer(kind).invoke(module)
    }
}

/**
 * Uses the same format as briefServiceInfoDescription: the id, then the sizes joined by commas as
 * ConfigLambdaHandler(3) renders each one, then the score.
 */
internal val serviceInfoDescription = { service: BriefServiceInfo ->
    "${service.serviceId}[${service.supportCardSizes.joinToString(",", transform = ConfigLambdaHandler(3) as (Int) -> CharSequence)}],score=${service.score}"
}

internal val serviceIdRequestsOf = { entity: ResultEntity<*> -> entity.serviceIdRequests }

/**
 * Takes the service-govern database ResultEntity, not the connect ResultEntity imported above, and
 * turns it into a scene result through DecisionUtils.
 */
internal val decisionResultMapper =
    { entity: com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity ->
        DecisionUtils.resultToSceneResult(entity)
    }
