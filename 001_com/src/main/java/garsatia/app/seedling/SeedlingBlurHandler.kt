/*
 * Relays engine blur requests to the card's own blur handler and stores the target view on the
 * card; returns false when no such handler is set.
 */
package garsatia.app.seedling

import android.view.View
import com.oplus.seedling.sdk.CardBlurHandler
import logging.LogLevelHolder

internal class SeedlingBlurHandler(val cardImpl: SeedlingCardImpl) : CardBlurHandler {
    override fun onRequestBlur(
        targetView: View,
        needBlur: Boolean,
        extras: Map<String, Any>
    ): Boolean {
        LogLevelHolder.log(
            "SeedlingCard",
            "${cardImpl.cardTag}" +
                    ",onRequestBlur invoked from engine.needBlur = $needBlur" +
                    ",targetView = $targetView" +
                    ",extras=$extras"
        )
        cardImpl.blurView = targetView
        // Copies extras into a fresh map and adds key_cur_card so the receiving handler can tell
        // which card asked.
        val realExtras = mutableMapOf<String, Any>()
        realExtras.putAll(extras)
        realExtras["key_cur_card"] = cardImpl
        return cardImpl.cardViewInfo.cardBlurHandler?.onRequestBlur(
            targetView,
            needBlur,
            realExtras
        ) ?: false
    }
}
