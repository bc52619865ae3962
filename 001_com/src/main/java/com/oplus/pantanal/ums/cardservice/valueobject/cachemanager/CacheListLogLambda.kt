/*
 * Builds deferred log strings from a list, with `kind` picking the message. Kinds 0 to 2 cast
 * every element, so an element of the wrong type throws ClassCastException when the string is
 * built.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CacheListLogLambda(val list: List<Any?>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> "getAllCacheDataSingle: ${list.map { entity -> (entity as CacheDataEntity).cardType }}"
        1 -> {
            val size = list.size
            // For two configs whose types are 3 and 5, this gives "notifyDataChange: size = 2,
            // type = [3, 5]".
            val items = ArrayList<Any?>(list.size)
            list.forEach { card -> items.add((card as RawCardConfigPO).type) }
            "notifyDataChange: size = $size, type = $items"
        }
        2 -> {
            val size = list.size
            val items = ArrayList<Any?>(list.size)
            list.forEach { card -> items.add((card as RawCardConfigPO).type) }
            "handlePackageReplaced filter result: size = $size, type = $items"
        }
        // Kind 3 and other kinds print the list's own `toString` with no casting.
        3 -> "The current list is $list"
        else -> "[filterPersistentEntranceResults] subdomainSwitchOffList:$list"
    }
}
