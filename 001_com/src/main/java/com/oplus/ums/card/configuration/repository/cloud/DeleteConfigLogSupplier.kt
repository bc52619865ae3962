/*
 * Builds a log message lazily from a possibly null list, with kind choosing the prefix; only kind
 * 0 reads the elements.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class DeleteConfigLogSupplier(val deleteConfigs: List<*>?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 needs a non-null list of RawCardConfigPO: null throws
                // NullPointerException, and any other element type throws ClassCastException.
                val configs = deleteConfigs!!
                val types = ArrayList<Any?>(configs.size)
                for (config in configs) {
                    types.add((config as RawCardConfigPO).type)
                }
                ("handleIncrementData delete data(" + configs.size + "): " + types)
            }
            1 -> ("getBrandCodesAfterCheckPlatformVersion, needToCheckList:" + deleteConfigs)
            // A null list gives "null" in place of the size rather than failing.
            2 -> "sendRemoveIntentsByDecisionResults result size :" + deleteConfigs?.size
            3 -> ("doSyntheticDecision, needDecisionBrief : " + deleteConfigs)
            else -> ("[isResultChanged] newMetisServices:" + deleteConfigs)
        }
    }
}
