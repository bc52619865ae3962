/*
 * Builds a log string with the entity's serviceId, serviceInstanceId and the given update count,
 * formatted only when invoke is called.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity

class UpdateServiceLog(private val item : SystemResultEntity, private val updateCount : Int) : Function0<Any> {
    override fun invoke(): Any {
        return "[updateService] singleService serviceId:${this.item.serviceId}, " +
                "serviceInstanceId:${this.item.serviceInstanceId}, updateCount:$updateCount"
    }
}
