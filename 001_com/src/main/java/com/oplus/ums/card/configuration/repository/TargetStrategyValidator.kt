/*
 * Checks whether a TargetStrategy's target card may be shown for entryId. The targetCardCode is
 * parsed to an int and matched against the type of a card in the repository's cardConfigs. That
 * card must then pass the display area, reserved flag and maintenance checks in that order. Each
 * rejection is logged with its reason. A code that is not an integer, or that matches no card, is
 * logged as not found and rejected.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import com.oplus.ums.card.configuration.data.entity.TargetStrategy

internal class TargetStrategyValidator(
    @JvmField val mapping: CardSwitchingMapping,
    @JvmField val repository: CardSwitchingMappingRepository,
    @JvmField val entryId: Int
) : (TargetStrategy) -> Boolean {
    override fun invoke(strategy: TargetStrategy): Boolean {
        val targetCardCodeKey = strategy.targetCardCode?.toIntOrNull()
        // The result is null when the code is not an integer or no card has that type, and true or
        // false once a card is found.
        val result = targetCardCodeKey?.let { key ->
            repository.cardConfigs.find { (it as CardConfig).type == key }?.let { card ->
                val displayArea = card.displayArea

                // the entry's bit has to be set in displayArea; entries 1 and 2 also accept a displayArea of 0
                if (when (entryId) {
                    // Example: displayArea 6 rejects entry 1 (6 and 1 is 0) but passes entry 2,
                    // and displayArea 0 passes entries 1 and 2 but rejects 4 through 64. Any
                    // entryId other than these seven values is rejected.
                    1 -> displayArea != 0 && displayArea and 1 != 1
                    2 -> displayArea != 0 && displayArea and 2 != 2
                    4 -> displayArea and 4 != 4
                    8 -> displayArea and 8 != 8
                    16 -> displayArea and 0x10 != 16
                    32 -> displayArea and 0x20 != 32
                    64 -> displayArea and 0x40 != 64
                    else -> true
                }) {
                    CardLogger.infoChunked(
                        "CardSwitchingMappingRepository",
                        "entry($entryId) not support strategy for displayArea(${displayArea}): $strategy",
                        false
                    )
                    false
                } else if (
                    when (entryId) {
                        // Entries 1 and 2 are also rejected when their own bit is set in
                        // reservedFlag; other entries skip this check.
                        1 -> card.reservedFlag and 1 != 0
                        2 -> card.reservedFlag and 2 != 0
                        else -> false
                    }
                ) {
                    CardLogger.infoChunked(
                        "CardSwitchingMappingRepository",
                        "entry($entryId) not support strategy for reservedFlag(${card.reservedFlag}): $strategy",
                        false
                    )
                    false
                } else if (card.cardMaintain != null) {
                    // Reached for any non-null cardMaintain, whatever its content.
                    CardLogger.infoChunked(
                        "CardSwitchingMappingRepository",
                        "entry($entryId) not support strategy for cardMaintain(${card.cardMaintain}): $strategy",
                        false
                    )
                    false
                } else {
                    true
                }
            }
        }
        if (result == null) {
            CardLogger.infoChunked(
                "CardSwitchingMappingRepository",
                "entry($entryId) not support strategy for targetCardCode not found: $strategy",
                false
            )
        }
        return result ?: false
    }
}
