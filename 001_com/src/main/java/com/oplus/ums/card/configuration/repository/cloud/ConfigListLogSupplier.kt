/*
 * Builds a log message lazily from a config list; kind 0 lists the size and each config's type in
 * order, and any other kind appends the list's toString under its own prefix.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ConfigListLogSupplier(val updateConfigs: List<RawCardConfigPO>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val types = ArrayList<Any?>(updateConfigs.size)
                for (config in updateConfigs) {
                    types.add(config.type)
                }
                ("handleIncrementData update data(" + updateConfigs.size + "): " + types)
            }
            1 -> ("needReScanPks : " + updateConfigs)
            2 -> ("verifyIntents result: " + updateConfigs)
            else -> ("findExistResult resultList : " + updateConfigs)
        }
    }
}
