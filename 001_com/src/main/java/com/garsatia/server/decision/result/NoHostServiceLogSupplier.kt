package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import kotlin.jvm.functions.Function0

/**
 * Lazy log message: kind 0 expects two Strings; any other kind expects a ResultEntity input and a
 * ServiceDecisionManager context, whose intentTimestamps key is serviceId and "_" and
 * serviceInstanceId.
 */
internal class NoHostServiceLogSupplier(private val kind: Int, private val input: Any?, private val context: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> DecisionProvider.queryPlatformVersionMessage(input as String, context as String)
            else -> {
                val item = input as ResultEntity
                val thisContext = this.context as ServiceDecisionManager
                """[filterNoHostService] serviceId:${item.serviceId}, serviceInstanceId:${item.serviceInstanceId
                }, forceRebuildSeedling:${item.forceRebuildSeedling}, lastUpdateTime:${
                    thisContext.intentTimestamps[item.serviceId + "_" + item.serviceInstanceId]
                }, updateTime:${item.timestamp}"""
            }
        }
    }
}
