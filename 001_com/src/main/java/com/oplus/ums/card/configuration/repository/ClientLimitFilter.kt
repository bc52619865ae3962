/*
 * Decides whether a TargetStrategy's client limit allows it for this entryId, checking limit
 * groups through AppLimitUtil.isLimitGroupForVersion and logging each strategy it rejects.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.TargetStrategy
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil

class ClientLimitFilter(@JvmField val entryId: Int) : (TargetStrategy) -> Boolean {
    override fun invoke(strategy: TargetStrategy): Boolean {
        val clientLimit = strategy.clientLimit
        // A strategy without a client limit is accepted with no group checks.
        val result = if (clientLimit == null) {
            true
        } else {
            CardLogger.debug("AppLimitUtil", "isFilter appLimitVO:$clientLimit")
            // Any operation other than "and" or "or" accepts the strategy. Example: "and" with an
            // empty group list also passes, because all on an empty list is true, while "or" needs
            // one matching group once the list has items.
            when (clientLimit.operation) {
                // every group has to match; a missing group list passes
                "and" -> clientLimit.limitGroup?.all { AppLimitUtil.isLimitGroupForVersion(it, entryId) } ?: true
                // one group has to match; a missing or empty group list passes
                "or" -> {
                    val limitGroup = clientLimit.limitGroup
                    limitGroup.isNullOrEmpty() || limitGroup.any { AppLimitUtil.isLimitGroupForVersion(it, entryId) }
                }
                else -> true
            }
        }
        // Only rejections are logged; accepted strategies pass silently.
        if (!result) {
            CardLogger.infoChunked(
                "CardSwitchingMappingRepository",
                "entry($entryId) not support strategy for clientLimit: $strategy",
                false
            )
        }
        return result
    }
}
