/*
 * Captures a list and a kind code, and builds the matching log text only when invoked, so the
 * string is built only if a caller runs it.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/** Builds a log message from a captured list; [kind] selects which message. */
class DataChangeLogSupplier(
    val    items: List<*>,
    val    kind : Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val size = items.size
            val types = ArrayList<Any?>(items.size)
            for (item in items) {
                // For kind 0 every element must be a RawCardConfigPO, or the cast throws
                // ClassCastException during invoke.
                types.add((item as RawCardConfigPO).type)
            }
            ("notifyDataChange: size = " + size + ", type = " + types)
        }
        1 -> "[filterPersistentEntranceResults] before size:${items.size} result:$items"
        else -> ("dealWithCloseReminder: serviceInstanceIds: " + items)
    }
}
