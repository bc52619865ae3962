/*
 * Fills a provider call's result Bundle with the cards reported missing for the card types and
 * service ids named in the call's arguments, and stores them as JSON under "missingResult".
 */
package com.oplus.ums.card.configuration.proxy

import android.os.Bundle
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.MissingCardHandler
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * 卡片配置结果处理
 */
class CardConfigurationResultHandler (proxy: CardConfigurationProviderProxy, args: Bundle?) : (Any?) -> Unit {
    val proxy = proxy
    val args = args

    /**
     * The result must be a Bundle; it is changed in place rather than returned, so the caller sees
     * the added entry once invoke finishes.
     */
    override fun invoke(result: Any?) {
        val retBundle = result as Bundle

        // An array key takes precedence over its single-value key: with no cardTypeArray and
        // cardType 7, cardTypes is {7}; with neither key, or with cardType -1, it is null and that
        // lookup is skipped.
        val cardTypeArray = args?.getIntArray("cardTypeArray")
        val cardTypes: Set<Int>? = if (cardTypeArray != null) cardTypeArray.toSet() else {
            val type = args?.getInt("cardType", -1) ?: -1
            if (type == -1) null else setOf(type)
        }
        val serviceIdArray = args?.getStringArray("serviceIdArray")
        val serviceIds: Set<String>? = if (serviceIdArray != null) serviceIdArray.toSet() else {
            val serviceId = args?.getString("serviceId")
            if (serviceId != null) setOf(serviceId) else null
        }

        CardLogger.debugLazy("CardConfigurationProxy") {
            "getMissingCards() cardTypes: $cardTypes, serviceIds: $serviceIds"
        }
        // Matches by type come first, then matches by service id; the two lists are concatenated
        // without removing entries found by both lookups.
        val resultList = mutableListOf<Any>()
        cardTypes?.let {
            if (it.isNotEmpty()) resultList.addAll(MissingCardHandler.collectMissingByCardTypes(it))
        }
        serviceIds?.let {
            if (it.isNotEmpty()) resultList.addAll(MissingCardHandler.collectMissingByServiceIds(it))
        }
        // The key is written even when both lookups were skipped, with an empty list passed to the
        // serializer.
        retBundle.putString("missingResult", JsonUtils.toJson3(resultList))
    }
}
