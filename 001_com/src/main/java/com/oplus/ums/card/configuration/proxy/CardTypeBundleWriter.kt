/*
 * Answers a service-id query by filling the passed Bundle. It reads requested card types from
 * args, maps them through the proxy's card config manager, logs the result, and writes the map's
 * keys and values back as two lists.
 */
package com.oplus.ums.card.configuration.proxy

import android.os.Bundle
import com.oplus.ums.card.common.log.CardLogger
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref

class CardTypeBundleWriter(val proxy: CardConfigurationProviderProxy, val args: Bundle?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val bundle = p1 as Bundle
        val cardTypeList = args?.getStringArrayList("cardTypeList")
        // held in a Ref so the lazy log message sees the final map
        val cardImplList = Ref.ObjectRef<HashMap<String, String>>()
        cardImplList.element = HashMap<String, String>()
        // A null args, a missing list or an empty list skips the lookup, so both output lists are
        // written empty.
        if (cardTypeList != null && !cardTypeList.isEmpty()) {
            cardImplList.element = proxy.cardConfigManager.mapCardsById(cardTypeList)
        }
        CardLogger.debugLazy("CardConfigurationProxy") { "queryServiceIdList cardTypeList: $cardTypeList, result: ${cardImplList.element}" }
        // Keys and values come from the same unmodified map, so entry i of cardTypeList pairs with
        // entry i of serviceIdList.
        bundle.putStringArrayList("cardTypeList", ArrayList(cardImplList.element.keys))
        bundle.putStringArrayList("serviceIdList", ArrayList(cardImplList.element.values))
        return Unit
    }
}
