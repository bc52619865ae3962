package com.oplus.ums.card.configuration.repository.cloud

import androidx.lifecycle.p0_2
import androidx.window.embedding.q1_2
import androidx.window.embedding.r1_2
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * Kind 0 lists every result's type with the count; kinds 1 to 3 and above log the list under a
 * fixed label.
 */
class CloudResultLogSupplier(val result: List<RawCardConfigPO>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val types = ArrayList<Any?>(result.size)
                for (config in result) {
                    // One types entry per config, so the count in the message matches the list.
                    r1_2.a(config, types)
                }
                p0_2.a(
                    "handleCloudResult result(",
                    result.size,
                    "): ",
                    types
                )
            }
            1 -> q1_2.a(result, "\$optReqList", "authenticate, optReqList: ", result)
            2 -> q1_2.a(result, "\$featurePkgs", "featurePkgs : ", result)
            else -> q1_2.a(result, "\$preResult", "sendIntentList, preResult : ", result)
        }
    }
}
