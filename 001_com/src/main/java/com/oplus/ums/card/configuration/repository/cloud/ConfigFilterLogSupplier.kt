/*
 * Builds a log message lazily about one card config: kind 1 reports its display area being set to
 * -1, and any other kind reports it abandoned during the priority check.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.omes.orp.envcheck.util.StringPairUtils
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ConfigFilterLogSupplier(val cardConfig: RawCardConfigPO, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            1 -> StringPairUtils.join(
                "disableAssistantAndLauncher cardType: ",
                cardConfig.type, ", displayArea from ",
                cardConfig.displayArea,
                " to -1"
            )
            else -> "filterRawConfigs checkPriority, abandon:" + cardConfig.type + " of " + cardConfig.priority
        }
    }
}
