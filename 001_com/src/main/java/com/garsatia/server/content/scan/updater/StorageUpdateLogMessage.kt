/*
 * Builds a log message on demand from the service info count and the switch entity count, read
 * from the shared IntRef at call time so later increments are reflected.
 */
package com.garsatia.server.content.scan.updater

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

import kotlin.jvm.internal.Ref

class StorageUpdateLogMessage(
    val serviceInfos: List<ServiceInfo>,
    val switchEntityCount: Ref.IntRef
) :
    Function0<Any> {
    override fun invoke(): Any {
        return "updateServiceInfoStorage:list count = ${serviceInfos.size}" +
                ",update service_switch_entity table count = ${switchEntityCount.element}"
    }
}
