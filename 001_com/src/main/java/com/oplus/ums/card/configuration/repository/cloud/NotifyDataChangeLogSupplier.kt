/*
 * Builds the notifyDataChange log text lazily; two configs of types A and B from the cloud give
 * "notifyDataChange: size = 2, fromCloud = true, type = [A, B]".
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class NotifyDataChangeLogSupplier(val data: List<RawCardConfigPO>, val fromCloud: Boolean) : Function0<Any?> {
    override fun invoke(): Any? {
        val types = ArrayList<Any?>(data.size)
        for (config in data) {
            types.add(config.type)
        }
        return StringBuilder("notifyDataChange: size = ").append(data.size).append(", fromCloud = ").append(fromCloud).append(", type = ").append(types).toString()
    }
}
