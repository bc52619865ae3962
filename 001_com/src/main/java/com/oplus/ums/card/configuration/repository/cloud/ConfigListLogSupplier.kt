package com.oplus.ums.card.configuration.repository.cloud

import androidx.lifecycle.p0_2
import androidx.window.embedding.q1_2
import androidx.window.embedding.r1_2
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * Lazy log-message supplier: kind picks the message, so the list is only walked when the supplier
 * is invoked.
 */
class ConfigListLogSupplier(val updateConfigs: List<RawCardConfigPO>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val types = ArrayList<Any?>(updateConfigs.size)
                for (config in updateConfigs) {
                    // Collects one entry per config into types; an empty list logs an empty
                    // collection.
                    r1_2.a(config, types)
                }
                p0_2.a(
                    "handleIncrementData update data(",
                    updateConfigs.size,
                    "): ",
                    types
                )
            }
            // Any kind other than 0 to 2 falls through to the last branch, so an unknown kind
            // still yields a message.
            1 -> q1_2.a(updateConfigs, "\$this_apply", "needReScanPks : ", updateConfigs)
            2 -> q1_2.a(updateConfigs, "\$result", "verifyIntents result: ", updateConfigs)
            else -> q1_2.a(updateConfigs, "\$it", "findExistResult resultList : ", updateConfigs)
        }
    }
}
