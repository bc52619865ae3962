/*
 * Builds a log message from a list on demand, with caseIndex picking the message. Case 1 first
 * maps each item to its ServiceInfo2 action, and the last case also reads the list size.
 */
package com.oplus.ums.card.configuration.repository

import decision.ServiceInfo2

class ListLogSupplier(private val items: List<*>?, private val caseIndex: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> {
                val filteredCards = this.items
                "missingCardConfig, filter result: $filteredCards"
            }
            1 -> {
                val items = this.items
                // A null list gives null actions, printed as "null". Every element must be a
                // non-null ServiceInfo2 or the cast throws.
                val actions: ArrayList<Any?>? = if (items != null) {
                    // The list is presized to the input length, since exactly one action is added
                    // per item.
                    val arrayList = ArrayList<Any?>(items.size)
                    val iterator = items.iterator()
                    while (iterator.hasNext()) {
                        arrayList.add((iterator.next() as ServiceInfo2).action)
                    }
                    arrayList
                } else {
                    null
                }
                "Start filter exist action, input are : $actions"
            }
            2 -> "findSceneIntent found in lastSceneIntentList :$items."
            else -> "ServiceSwitchFactory,restoreData,newDeviceExistDataList size: ${items!!.size} ,$items"
        }
    }
}
