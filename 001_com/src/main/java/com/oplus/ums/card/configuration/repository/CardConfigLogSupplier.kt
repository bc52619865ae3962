package com.oplus.ums.card.configuration.repository

import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.GreetingContext
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import content.TextContent
import kotlin.random.Random

/**
 * Deferred value shared by several callers; [kind] selects what is built.
 */
class CardConfigLogSupplier(val kind: Int, val second: Any?, val first: Any?) : () -> Any? {

    /**
     * Builds kind 1; note the swap, the first list goes to the first property and the second to
     * the second.
     */
    constructor(first: ArrayList<*>, second: ArrayList<*>) : this(1, second, first)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val serviceId = second as String
                val cached = first as List<*>
                "missingCardConfig, $serviceId found in cache: $cached"
            }
            1 -> {
                val cloudCardConfigs = first as List<*>
                val localCardConfigs = second as List<*>
                "assembleCardConfigs, cloud:${cloudCardConfigs.size}, local:${localCardConfigs.size}"
            }
            else -> {
                // Any kind other than 0 or 1 lands here, so an unknown kind is cast as greeting
                // data and fails with ClassCastException.
                val greetingData = second as GreetingHandler.TimeSliceConfig
                val context = first as GreetingContext
                // Throws NoSuchElementException if titleArray is empty, so callers must supply at
                // least one pair.
                val pair = greetingData.titleArray.random(Random)
                // Only the first part is shown for this card type, the others show both parts joined
                val entity = when (context.cardType) {
                    CardType.CARD_2X1 -> GreetingEntity(
                        content = TextContent(pair.first),
                        type = greetingData.briefType,
                        icon = pair.second
                    )
                    else -> GreetingEntity(
                        content = TextContent("${pair.first}${pair.second}"),
                        type = greetingData.briefType,
                        icon = pair.second
                    )
                }
                entity
            }
        }
    }
}
