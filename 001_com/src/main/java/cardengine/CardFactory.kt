/*
 * Maps a card category to the matching engine implementation. Each implementation gets the
 * context, view info and configuration, together with whichever of the proxy, decision and random
 * key it takes. A category the when does not list is logged and yields null.
 */
package cardengine

import android.content.Context
import garsatia.app.Card
import garsatia.app.ICardFactory
import garsatia.app.app_card.AppCardImpl
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.instant.InstantCardImpl
import garsatia.app.seedling.SeedlingCardImpl
import garsatia.decision.IServiceDecision
import garsatia.internal.datachannel.ServiceManagerProxy
import logging.LogLevelHolder

/**
 * Builds the card of a category: seedling cards through the seedling engine, instant cards through
 * the quick-app card engine, app and dragonfly cards through the app card engine.
 */
internal object CardFactory : ICardFactory {
    override fun newCard(
        context: Context,
        category: CardCategory,
        cardViewInfo: CardViewInfo,
        serviceManagerProxy: ServiceManagerProxy,
        configuration: Configuration,
        serviceDecision: IServiceDecision?,
        randomKey: String
    ): Card? = when (category) {
        // Only seedling and instant cards receive the service decision; app cards are built
        // without it.
        CardCategory.SEEDLING ->
            SeedlingCardImpl(serviceManagerProxy, context, cardViewInfo, configuration, randomKey, serviceDecision)
        CardCategory.INSTANT ->
            InstantCardImpl(context, cardViewInfo, configuration, serviceDecision, randomKey)
        // Both app categories share one implementation.
        CardCategory.APP, CardCategory.APP_DRAGONFLY ->
            AppCardImpl(serviceManagerProxy, context, cardViewInfo, configuration, randomKey)
        else -> {
            // The log carries the service id, so a card that was never built can be traced;
            // callers must cope with the null.
            LogLevelHolder.e("CardFactory", "newCard failed, category $category is not supported, serviceId = ${cardViewInfo.serviceId}")
            null
        }
    }
}
