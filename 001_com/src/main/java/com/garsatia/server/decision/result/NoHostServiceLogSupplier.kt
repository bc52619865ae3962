/*
 * Lazily builds a log message. Kind 0 prints input and context as given; any other kind needs a
 * ResultEntity input and a ServiceDecisionManager context, or the casts throw.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager

internal class NoHostServiceLogSupplier(private val kind: Int, private val input: Any?, private val context: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "queryPlatformVersion: $input, $context"
            else -> {
                val item = input as ResultEntity
                // The last update time is looked up in intentTimestamps under serviceId, an
                // underscore and serviceInstanceId, for example "s1_2".
                val thisContext = this.context as ServiceDecisionManager
                """[filterNoHostService] serviceId:${item.serviceId}, serviceInstanceId:${item.serviceInstanceId
                }, forceRebuildSeedling:${item.forceRebuildSeedling}, lastUpdateTime:${
                    thisContext.intentTimestamps[item.serviceId + "_" + item.serviceInstanceId]
                }, updateTime:${item.timestamp}"""
            }
        }
    }
}
