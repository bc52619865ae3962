/*
 * Builds one of three log messages from a list on invoke: kinds 0 and 1 report the list size and
 * each raw config's type under different prefixes, and any other kind appends the list's own
 * string form to a fixed prefix.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ListLogSupplier(val `value`: List<*>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val size = value.size
                val types = ArrayList<Any?>(value.size)
                // Elements must be RawCardConfigPO or the cast throws; for two configs whose types
                // print as 3 and 7 the text ends "size = 2, type = [3, 7]".
                for (it in value) {
                    types.add((it as RawCardConfigPO).type)
                }
                "subscribeCloudOperationWidgetCardConfigs: cloud size = $size, type = $types"
            }
            1 -> {
                val size = value.size
                val types = ArrayList<Any?>(value.size)
                for (it in value) {
                    types.add((it as RawCardConfigPO).type)
                }
                "handlePackageAdded filter result: size = $size, type = $types"
            }
            else -> "doServiceScoreMapping before sortedServiceResultsByScore " + value
        }
    }
}
