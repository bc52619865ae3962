/*
 * Builds a debug log message on demand from a list, with kind choosing the wording; kinds 0 to 4
 * have fixed texts and any other kind uses the remove-intents text.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.entity.NewCardGroupVO

class ListLogSupplier(val items: List<*>, val kind: Int) : Function0<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        when (kind) {
            // Kind 0 requires NewCardGroupVO items and prints each group as state-[card types].
            0 -> return "handleIncrementData new cloud data: ${(items as List<NewCardGroupVO>).map { "${it.state}-${it.cards.map { card -> card.type }}" }}"

            1 -> return "allRegisterIds : $items"

            2 -> return "get subdomains enable size:${items.size},info :$items"

            3 -> return "entry2Field entries = $items"

            4 -> return "updateDecisionResult add guaranteedServices : $items"

            else -> return """dealWithServiceClickOrShow: sendRemoveIntentsToMetis:${items}"""

        }
    }
}
