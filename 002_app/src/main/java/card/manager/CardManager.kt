/*
 * Keeps two in-memory sets of card models, matched by card type, card id and host id: cards whose
 * UI data channel is open, and fallback models for cards that failed to create. createCard reuses
 * a matching model or builds one, opens its channel with receiveUIData as receiver, then stores
 * it. destroyCard and release close channels through the same proxy before dropping entries. Once
 * registerConfigCallback runs, onCardConfigChange pushes changed configs to live cards of the same
 * type and asks failed cards whose service id reappears to recreate.
 */
package card.manager

import app.track2.GarsatiaTrackUtil
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.CardModel
import com.oplus.seedling.datachannelserver.config.CardConfigInfo
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import com.oplus.seedling.datachannelserver.interfaces.ICardModel
import seedling.cardconfig.CardConfigInfoManager

private const val TAG = "CardManager"

/**
 * 卡片数据通道管理：维护已创建的卡片和创建失败的卡片，并监听卡片配置变更
 */
object CardManager {
    /**
     * Membership uses CardModel's own equality, while lookups match the three ids, so createCard's
     * check, not the set, prevents duplicates.
     */
    private val cards: MutableSet<CardModel> = hashSetOf()
    private val failedCards = hashSetOf<CardModel>()

    /**
     * Linear scan returning the first model whose type, card id and host id all match, or null
     * when none do.
     */
    private fun Set<CardModel>.findCard(
        cardType: Int,
        cardId: Int,
        hostId: Int
    ): CardModel? {
        return firstOrNull {
            it.getCardType() == cardType && it.getCardId() == cardId && it.getHostId() == hostId
        }
    }

    /**
     * Removes every match, not only the first; the Boolean result is ignored by callers.
     */
    private fun MutableSet<CardModel>.removeCards(
        cardType: Int,
        cardId: Int,
        hostId: Int
    ) = removeIf {
        it.getCardType() == cardType && it.getCardId() == cardId && it.getHostId() == hostId
    }

    fun createCard(cardInfo: CardInfo): ICardModel {
        val entranceType = cardInfo.entranceType
        val cardType = cardInfo.cardType
        val cardId = cardInfo.cardId
        val hostId = cardInfo.hostId
        val serviceId = cardInfo.serviceId

        SDPLog.logD(TAG, "createCard: type = $cardType, cardId = $cardId, hostId = $hostId, serviceId:$serviceId")

        // A repeated create for the same id triple returns the existing model without opening a
        // second channel.
        val card = cards.findCard(cardType, cardId, hostId)

        if (card != null) {
            SDPLog.logD(TAG, "has same card type=$cardType cardId=$cardId , may have something wrong!! ")
            return card
        }

        // Records the lifecycle sub-step only when a track event exists for this card info.
        CardSessionRegistry.getTrackEvent(cardInfo)?.addLifecycleSubStep(3100, 21)
        //创建卡片模型
        return CardModel(entranceType, cardType, cardId, hostId, cardInfo.decisionCardConfig, cardInfo).apply {
            // The channel is opened before the model is added, so a throwing createUIDataChannel
            // leaves nothing stored.
            CardServiceProxy.createUIDataChannel(
                ::receiveUIData,
                cardInfo,
                cardInfo.decisionCardConfig
            )
            cards.add(this)
        }
    }

    fun createFailedCard(cardInfo: CardInfo): ICardModel {
        val card = failedCards.findCard(cardInfo.cardType, cardInfo.cardId, cardInfo.hostId)
        if (card != null) return card
        // The config is built from serviceId alone; onCardConfigChange later matches failed cards
        // by that serviceId.
        val defaultCard = CardModel(
            cardInfo.entranceType, cardInfo.cardType, cardInfo.cardId, cardInfo.hostId,
            PluginDecisionCardConfig(cardInfo.serviceId), cardInfo
        )
        SDPLog.logD(TAG, "createFailedCard ${cardInfo.serviceId}")
        failedCards.add(defaultCard)
        return defaultCard
    }

    /**
     * 销毁卡片的数据通道
     * @param cardInfo 卡片信息
     */
    fun destroyCard(cardInfo: CardInfo) {
        val cardType = cardInfo.cardType
        val cardId = cardInfo.cardId
        val hostId = cardInfo.hostId

        SDPLog.logD(TAG, "destroyCard: type = $cardType, cardId = $cardId")

        // Only a live card has a channel to close, using the same receiver and the config's
        // componentName.
        cards.findCard(cardType, cardId, hostId)?.apply {
            GarsatiaTrackUtil.getInstance().findCardLoadEvent(cardType, cardId, hostId)?.apply {
                trackUiCode(2)
            }
            CardServiceProxy.destroyUIDataChannel(::receiveUIData, cardInfo, getDecisionCardConfig()?.componentName)
        }
        // Both sets are cleaned whether or not a live card was found.
        cards.removeCards(cardType, cardId, hostId)

        failedCards.removeCards(cardInfo.cardType, cardInfo.cardId, cardInfo.hostId)
    }

    //---------------------------------------以下为了监听配置变更---------------------------------------------------

    private val configRegistry = CardConfigInfoManager

    //卡片配置变更
    fun onCardConfigChange(infos: List<CardConfigInfo>) {
        //通知卡片配置变更
        for (info in infos) {
            // Each info is checked against every card; a card is notified only when the type
            // matches and equalsTo reports a different config.
            cards.forEach {
                if (it.getCardType() == info.type && !info.equalsTo(it.getDecisionCardConfig())) {
                    it.notifyCardConfigChange(info.toDecisionCardConfig())
                }
            }
        }
        // shouldReCreateServiceIds only feeds the log; the selection below applies the same filter
        // again.
        val serviceIds = infos.map { it.serviceId }
        val failedServiceIds = failedCards.map { it.getDecisionCardConfig()?.serviceId }
        val shouldReCreateServiceIds = failedServiceIds.filter {
            serviceIds.contains(it)
        }
        SDPLog.logD(TAG, "onCardConfigChange shouldReCreateServiceIds:$shouldReCreateServiceIds" +
                ", failedServiceIds:$failedServiceIds, backServiceIds size:${serviceIds.size}, serviceIds:$serviceIds")
        // Filters a snapshot array, so failedCards itself is not iterated while matches are
        // notified.
        failedCards.toTypedArray().filter {
            serviceIds.contains(it.getDecisionCardConfig()?.serviceId)
        }.forEach {
            it.notifyFailedToReCreate()
        }
    }

    fun registerConfigCallback() {
        SDPLog.logD(TAG, "init registerCardConfigCallback")
        configRegistry.registerCallback(::onCardConfigChange)
    }

    fun unregisterConfigCallback() {
        SDPLog.logD(TAG, "release unregisterCardConfigCallback")
        configRegistry.unregisterCallback(::onCardConfigChange)
    }

    /** The seedling manager is released: its cards are dropped and the card configs no longer observed. */
    fun release() {
        // Uses each card's stored info; cards without info are skipped here but still cleared.
        cards.forEach { card ->
            card.getCardInfo()?.let {
                CardServiceProxy.destroyUIDataChannel(card::receiveUIData, it, card.getDecisionCardConfig()?.componentName)
            }
        }
        cards.clear()
        failedCards.clear()
        // After release, registerConfigCallback must be called again for config changes to arrive.
        unregisterConfigCallback()
    }

    fun removeFailedCard(cardInfo: CardInfo) {
        SDPLog.logD(TAG, "removeFailedCard ${cardInfo.serviceId}")
        // Only the failed entry is dropped; live cards and their channels are untouched.
        failedCards.removeCards(cardInfo.cardType, cardInfo.cardId, cardInfo.hostId)
    }
}
