/*
 * Captures a list and a kind code, and builds one of two log texts on invoke; kind 0 expects
 * RawCardConfigPO elements, and any other kind prints the list as it is.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/** Builds a log message from a captured list; [kind] selects which message. */
class IntentListLogSupplier(
    val    items: List<*>,
    val    kind : Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val size = items.size
            val uniqueIds = items.mapTo(ArrayList<Any?>(items.size)) { (it as RawCardConfigPO).cardCfgTypeDesc }
            ("createdEntities preShowCardConfigs(" + size + "): " + uniqueIds)
        }
        else -> ("handleGarsatiaIntentList discoverResults is empty or null by intents: " + items)
    }
}
