package garsatia.content

import card.click.ContextProxy
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.Entrance
import garsatia.content.card.CardConfigProxy
import java.util.concurrent.ConcurrentHashMap

/**
 * One content manager per entrance: the card configurations that the card service publishes to
 * that entrance, kept by its [CardConfigProxy].
 */
object ContentManagerFactory {
    private val managers = ConcurrentHashMap<Entrance, ContentManager>()

    @JvmStatic
    fun get(contextProxy: ContextProxy, entrance: Entrance): ContentManager =
        managers.getOrPut(entrance) { CardConfigContentManager(CardConfigProxy(contextProxy, entrance)) }

    private class CardConfigContentManager(private val proxy: CardConfigProxy) : ContentManager {
        /** Where two configs share a type, the later one counts, as in the proxy's index. */
        override fun getCardConfig(cardType: Int): CardConfigInfo? =
            proxy.configsData.cardConfigList.lastOrNull { it.type == cardType }

        override fun getCardConfigsByServiceId(serviceId: String): List<CardConfigInfo>? =
            proxy.configsData.cardConfigList.filter { it.serviceId == serviceId }
    }
}
