/*
 * Builds a log message only when invoked, with kind choosing it: 0 for a getInt read, 1 for
 * missing card types and service ids, and any other value for a feature-control entry. The casts
 * expect objects that match the kind, and a mismatch throws while the message is built.
 */
package com.oplus.ums.card.common

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

class DeferredMessage(
    private val kind: Int,
    private val obj0: Any?,
    private val obj1: Any?,
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val key = obj0 as String
                val value = obj1 as Int?
                "getInt(key:$key, value:$value), preferences is null: ${CardPreferences.preferences == null}"
            }

            1 -> {
                val missingCardTypes = obj0 as Set<*>
                val missingServiceIds = obj1 as Set<*>
                "missingCardConfig, cardTypes: $missingCardTypes, serviceIds: " +
                    "$missingServiceIds"
            }

            else -> {
                val key = obj0 as String
                val value = obj1 as ServiceInfo
                "support_feature_control:$key, id:${value.serviceId}"
            }
        }
    }
}
