/*
 * Produces one of four log messages about a card config list, picked by caseIndex. The text is
 * built only when the function is invoked.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CardFilterLogSupplier(val list: List<*>?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                    "getCardSwitchingMappingResult result: $list"
            }
            // Cases 1 and 2 require a non-null list and throw NullPointerException on null. The
            // fallback case prints "null" instead.
            1 -> {
                    "notifyDataChange: filtered configs size = ${list!!.size}"
            }
            2 -> {
                    val size = list!!.size
                    // Every element must be a RawCardConfigPO. The message lists each element's
                    // cardCfgTypeDesc in list order, for example size = 2, type = [A, B].
                    val type = list.map { (it as RawCardConfigPO).cardCfgTypeDesc }
                    "subscribeAppLocalCardConfigs: cloud card configs size = $size, type = $type"
            }
            else -> {
                    "storeResult, [UMS.Seedling] store result list after Filter: ${list?.size}"
            }
        }
    }
}
