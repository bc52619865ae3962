/*
 * Acts as a one-argument function whose type picks the job. Type 0 adds two interceptors to an
 * OkHttp builder, and types 1 and 2 log an error message under different tags. Type 3 formats an
 * integer code. Type 4 and every other type delegate an entity to the decision providers.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger

import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import okhttp3.OkHttpClient

class DispatchMapper(private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> {
                (p1 as OkHttpClient.Builder).apply {
                    // Interceptors run in the order added: MD5 cache, then response handling.
                    addInterceptor(Md5CacheInterceptor2())
                    addInterceptor(NebulaResponseInterceptor())
                }
                // The builder is changed in place; the function itself returns Unit.
                Unit
            }
            1 -> {
                (p1 as Throwable).let {
                    CardLogger.error("CloudCardConfigStore", "subscribeAccessControlObserver: e = " + it.message)
                }
                Unit
            }
            2 -> {
                (p1 as Throwable).let {
                    CardLogger.error("CardConfigRepository", "onOperationConfigChanged, e = " + it.message)
                }
                Unit
            }
            // For example, a code of 5 gives "5(5)".
            3 -> {
                // No file of the tree gives the table of code names, so a code reads as itself.
                (p1 as Int).let {"$it($it)"}
            }
            4 -> DecisionProvider.mapResultEntity(p1 as ResultEntity)
            else -> {
                // Any type other than 0 to 4 reaches this branch, so p1 must be a
                // SceneResultEntity.
                SceneDecisionProvider.getServiceIdForMerge(p1 as SceneResultEntity)
            }
        }
    }
}
