/*
 * Builds a value on invoke from a list and a kind code: kind 0 maps items to their
 * RpkLocalCardConfig type, kinds 1 and 2 build log text from service ids, others print the list.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import garsatia.decision.ServiceInfo

class CardConfigTaskFunction(private val taskInput: List<Any>?, private val taskKind: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (taskKind) {
            // Kinds 0 and 2 need a non-null list of the cast type; kind 1 accepts null.
            0 -> taskInput!!.map { (it as RpkLocalCardConfig).type }
            1 -> "storeSystemResult dbResultList size:" +
                    "${taskInput?.size}," +
                    "id:${taskInput?.map { (it as SystemResultEntity).serviceId }}"

            2 -> "generateAllGuaranteedList result : ${
                taskInput!!.map { (it as ServiceInfo).serviceId }
            }"

            else -> {
                "updatePriorityScore intentList: $taskInput"
            }
        }
    }
}
