/*
 * Builds a log message only when invoked; the constructor that was used decides which of two
 * messages comes back.
 */
package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * Builds log messages for the permission filter result (kind 0) or a display area change (kind 1).
 */
class ConfigLogLambda : () -> Any {
    val kind: Int
    val number: Int
    val target: Any

    /**
     * Kind 0: number holds the permissions value and target the filtered configs, whose count and
     * types the message lists.
     */
    constructor(permissions: Int, filtered: ArrayList<RawCardConfigPO>) {
        kind = 0
        number = permissions
        target = filtered
    }

    /**
     * Kind 1: number is the new display area, printed after the config's current one.
     */
    constructor(cardConfig: RawCardConfigPO, displayArea: Int) {
        kind = 1
        target = cardConfig
        number = displayArea
    }

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val list = target as List<*>
                "filterByPermissions($number), filter result(${list.size}): ${list.map { (it as RawCardConfigPO).type }}"
            }
            else -> {
                val cardConfig = target as RawCardConfigPO
                "disableAssistantAndLauncher cardType: ${cardConfig.type}, displayArea from ${cardConfig.displayArea} to $number"
            }
        }
    }
}
