/*
 * Holds two untyped objects and a kind code, and on invoke casts them to the types that kind
 * expects, returning a log string or, for kind 1, a new GestureDetector. A pair of the wrong types
 * throws ClassCastException only when invoke runs.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.content.Context
import android.view.GestureDetector
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.teltavel.calendarui.view.GestureDispatcher
import com.garsatia.teltavel.calendarui.view.LongPressForwarder
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import java.util.concurrent.atomic.AtomicReference

/**
 * Produces a value from two captured objects; [kind] selects which one.
 * Kind 1 creates a gesture detector, the others build log messages.
 */
class MixedLogSupplier(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    /**
     * Fixes kind 4 and swaps the argument order: the list becomes first and the AtomicReference
     * becomes second, which matches the casts in branch 4.
     */
    constructor(results: AtomicReference<*>, result: ArrayList<*>) : this(4, result, results)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val localCardConfigs = first as List<*>
            val cloudCardConfigs = second as List<*>
            val size = localCardConfigs.size
            // Local keys are the seeding cards' service ids.
            val localKeys = localCardConfigs.mapTo(ArrayList<Any?>(localCardConfigs.size)) {
                val config = it as SeedlingLocalCardConfig
                config.serviceId
            }
            val cloudSize = cloudCardConfigs.size
            val cloudTypes = ArrayList<Any?>(cloudCardConfigs.size)
            for (item in cloudCardConfigs) {
                cloudTypes.add((item as RawCardConfigPO).type)
            }
            "createEntities local($size): $localKeys;\ncloud($cloudSize): $cloudTypes"
        }
        // Each invoke builds a fresh detector whose listener is a LongPressForwarder wrapping the
        // dispatcher; the context must be non-null.
        1 -> GestureDetector(first as Context, LongPressForwarder(second as GestureDispatcher))
        2 -> {
            val key = first as String?
            val defValue = second as String?
            "SystemProperties get: key == $key, defValue == $defValue"
        }
        // The SeedlingInfo may be null and then prints as null; second must be a non-null String.
        3 -> "find seedling(" + (first as SeedlingInfo?) + ") for " + (second as String)
        4 -> {
            // The size comes from the list held in the reference at invoke time, while result is
            // printed as it was captured.
            val results = second as AtomicReference<*>
            val result = first as List<*>
            "[filterPersistentEntranceResults] after size:" + (results.get() as List<*>).size + " results:" + result
        }
        else -> "updateSubdomainSwitch need open brandCode " + (first as String) +
            " , subdomain " + (second as ServiceSwitchEntity).subDomain
    }
}
