/*
 * Reacts to a quick-app change signal and ignores the Boolean. It logs lazily, then passes copies
 * of allCards and pendingCards to notifyDataChange with the flag true.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.CardVariableInitializer

class QuickAppChangeCallback(
    val proxy: QuickAppCardProviderProxy,
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        CardLogger.debugLazy("QuickAppCardProviderProxy", CardVariableInitializer(1))
        // The ArrayList copies keep the passed lists apart from later edits to the proxy's own
        // lists.
        proxy.notifyDataChange(
            ArrayList(proxy.allCards), ArrayList(proxy.pendingCards), true
        )
    }
}
