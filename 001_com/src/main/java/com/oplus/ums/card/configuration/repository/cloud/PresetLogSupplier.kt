/*
 * Builds log text lazily from a config list: kind 0 gives the size and each config's type in
 * order, and any other kind appends the list's toString after "getResults: Retrieved: ".
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class PresetLogSupplier(val dataList: List<RawCardConfigPO>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val types = ArrayList<Any?>(dataList.size)
                for (config in dataList) {
                    types.add(config.type)
                }
                ("getCacheOrPreset Preset size:" + dataList.size + ",type:" + types)
            }
            else -> "getResults: Retrieved: " + dataList
        }
    }
}
