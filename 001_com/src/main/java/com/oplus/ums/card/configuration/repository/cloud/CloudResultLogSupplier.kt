/*
 * Builds log text lazily from a list, with kind picking the prefix; kinds other than 0 append the
 * list's own toString.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CloudResultLogSupplier(val result: List<*>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val types = ArrayList<Any?>(result.size)
                for (config in result) {
                    // Kind 0 casts every element, so an element that is not a RawCardConfigPO
                    // throws ClassCastException.
                    types.add((config as RawCardConfigPO).type)
                }
                ("handleCloudResult result(" + result.size + "): " + types)
            }
            1 -> ("authenticate, optReqList: " + result)
            2 -> ("featurePkgs : " + result)
            else -> ("sendIntentList, preResult : " + result)
        }
    }
}
