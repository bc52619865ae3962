/*
 * Dispatches one of four single-argument callbacks chosen by caseIndex. Case 0 logs a card config
 * change and calls notifyChange on the captured configuration proxy with "card_config". Case 1
 * passes a changed package name to the quick app card proxy. Case 2 wires a layout's card animator
 * and card animation into an animation callback holder. Any other index compares a captured string
 * with a pair's second element.
 */
package com.oplus.ums.card.configuration.proxy

import android.text.TextUtils
import app.searchbar.SwitchingSlideUpdater
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.garsatia.teltavel.main.anim.AnimCallbackHolder
import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure
import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure3
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout

class ProxyEventHandler(val captured: Any, val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                    val proxy = captured as CardConfigurationProviderProxy
                    val it = p1 as CardConfigResult
                    CardLogger.debug("CardConfigurationProxy", "onCardConfig changed")
                    CardLogger.debug("CardConfigurationProxy", "notifyCardConfigChanged.")
                    proxy.notifyChange("card_config")
                    Unit
            }
            1 -> {
                    val proxy = captured as QuickAppCardProviderProxy
                    val it = p1 as CardChangeEvent
                    // The message is passed as a lambda, so the event's string form is only built
                    // inside debugLazy.
                    CardLogger.debugLazy("QuickAppCardProviderProxy") { "onPackageChanged: $it" }
                    // Only the package name from the event is passed on.
                    proxy.onPackageChanged(it.packageName)
                    Unit
            }
            2 -> {
                    val receiver = captured as TeltaVelLinearLayout
                    val channelData = p1 as AnimCallbackHolder
                    // Each animation property is checked on its own. A layout with only one of
                    // them registers only that one. With neither, the holder's callback list stays
                    // unchanged.
                    if (null != receiver.cardAnimator) {
                        receiver.cardAnimator!!.addUpdateListener(SwitchingSlideUpdater(receiver, 1))
                        // For the animator, the update listener is attached first and then a
                        // closure over the same animator is appended to the holder's callbacks.
                        channelData.callbacks.add(AnimExtToAnimActionClosure(receiver.cardAnimator!!))
                    }
                    if (null != receiver.cardAnimation) {
                        // The animation's closure is appended after the animator's, so when both
                        // exist the animator's callback comes first in the list.
                        channelData.callbacks.add(AnimExtToAnimActionClosure3(receiver.cardAnimation!!))
                    }
                    Unit
            }
            else -> {
                    val resultString = captured as String
                    val pair = p1 as Pair<*, *>
                    // True when both strings are null or equal. A non-CharSequence second element
                    // throws ClassCastException.
                    TextUtils.equals(resultString, pair.second as CharSequence?)
            }
        }
    }
}
