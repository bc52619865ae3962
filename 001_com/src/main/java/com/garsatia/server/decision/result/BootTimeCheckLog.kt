/*
 * Builds a log string with the entity's serviceId and the given boot-time check result, formatted
 * only when invoke runs.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity

class BootTimeCheckLog(private val item : SystemResultEntity, private val result: Int) : Function0<Any>  {
    override fun invoke(): Any {
        return "checkBootTime: [${this.item.serviceId}] , result: $result"
    }
}
