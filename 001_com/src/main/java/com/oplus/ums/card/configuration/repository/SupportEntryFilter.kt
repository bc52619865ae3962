/*
 * Accepts a TargetStrategy only when one of its supportEntries, parsed as an integer, has every
 * bit of entryMask set, and logs each rejection.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.parseIntOrDefault
import com.oplus.ums.card.configuration.data.entity.TargetStrategy

class SupportEntryFilter(@JvmField val entryMask: Int) : (TargetStrategy) -> Boolean {
    override fun invoke(strategy: TargetStrategy): Boolean {
        // Example: mask 4 matches entry "6" (6 and 4 is 4) but not "3". Null supportEntries, or an
        // empty list, rejects the strategy.
        val result = strategy.supportEntries?.any {
            parseIntOrDefault(0, it) and entryMask == entryMask
        } ?: false
        if (!result) {
            CardLogger.infoChunked(
                "CardSwitchingMappingRepository",
                "entry($entryMask) not support strategy for supportEntries: $strategy",
                false
            )
        }
        return result
    }
}
