/*
 * Builds one of two log messages about a list when invoked: index 0 lists each element's type and
 * every other index only counts the elements.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

class EntityLogSupplier(entities: ArrayList<*>, val caseIndex: Int) : () -> Any? {
    val entities: List<*> = entities

    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            // Every element must be an AppLocalCardConfig or the cast throws; an empty list prints
            // as [].
            val types = entities.map { (it as AppLocalCardConfig).type }
            "updateAppLocalCardConfig shouldInsertEntities: " + types
        }
        else -> {
            "notifyMetisRemoveIntentIfNeed: Number of intents to be removed: ${entities.size}"
        }
    }
}
