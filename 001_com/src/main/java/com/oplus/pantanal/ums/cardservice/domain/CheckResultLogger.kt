/*
 * Logs at debug level a failed card action request with the config's check result. The message is
 * passed as a lambda, which leaves to DebugLog when it is built.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import card.manager.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.CheckResult

internal class CheckResultLogger(
    private val identify: CardIdentify,
    private val action: CardAction2,
) : (CheckResult) -> Unit {
    override fun invoke(value: CheckResult) {
        DebugLog.debug("CardServiceImpl") { identify.toDisplayName() + " requestCardAction failed $action, check from cardConfig: $value" }
    }
}
