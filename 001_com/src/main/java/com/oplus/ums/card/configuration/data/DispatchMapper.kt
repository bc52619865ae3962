package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger

import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import labels.CodeLabels
import okhttp3.OkHttpClient

/**
 * Maps an argument by type; any type above 4 takes the scene-decision branch, and a wrong argument
 * type throws ClassCastException.
 */
class DispatchMapper1(private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> {
                (p1 as OkHttpClient.Builder).apply {
                    // Interceptors run in the order added: pre-cache, then MD5 cache, then
                    // response handling.
                    addInterceptor(PreCacheInterceptor())
                    addInterceptor(Md5CacheInterceptor2())
                    addInterceptor(NebulaResponseInterceptor())
                }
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
            3 -> {
                (p1 as Int).let {"$it(${CodeLabels.nameOf(it)})"}
            }
            4 -> DecisionProvider.multiInstanceServiceIdSelector(p1 as ResultEntity)
            else -> {
                SceneDecisionProvider.getServiceIdForFilter(p1 as SceneResultEntity)
            }
        }
    }
}
