/*
 * Builds a log message lazily from a list and picks the wording by kind. Kinds above 3 use the
 * last branch.
 */
package com.oplus.ums.card.configuration.repository

import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent

class ConfigLogSupplier(@JvmField val items: List<*>, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "dbWidgetConfigs(${items.size}): $items"
            1 -> "cancelTasks services size: ${items.size}"
            // Every item must be a CloudIntent here, or building the message throws
            // ClassCastException.
            2 -> "get filter exist action result : ${items.map { (it as CloudIntent).action }}"
            3 -> "orderMappingConfig config:$items"
            else -> "ServiceSwitchFactory,restoreData,cloudDaoList: ${items.size}, $items"
        }
    }
}
