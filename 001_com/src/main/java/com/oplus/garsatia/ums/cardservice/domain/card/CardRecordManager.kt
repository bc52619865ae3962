/*
 * Keeps the live cards, keyed by their identity key, together with the creators that build them.
 * Ordinary cards share one creator per card type, while each card for which isCreateTypeTwo holds
 * gets its own creator, keyed by its whole identify. createCard picks or builds the creator, makes
 * the card and records it. getCard takes the record out and returns it, then drops the creator
 * once nothing needs it, and registerConfig swaps the config of an existing shared creator. Every
 * method holds one lock while it touches the three collections, so callers on different threads
 * see a consistent state.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import garsatia.decision.DecisionCardConfig
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.isCreateTypeTwo
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import org.koin.core.component.KoinComponent

class CardRecordManager : CardRegistry, KoinComponent {
    /**
     * One entry per identity key, so a second createCard with the same key replaces the earlier
     * card.
     */
    private val cardsByKey = HashMap<String, Card>()
    private val creators = ArrayList<CardCreator>()
    /**
     * Keyed by the full CardIdentify, so lookups and removals depend on its equals and hashCode.
     */
    private val recommendCreators = HashMap<CardIdentify, CardCreator>()
    private val lock: Any = Any()

    override fun findCard(cardIdentify: CardIdentify): Card? {
        synchronized(this.lock) {
            return cardsByKey[cardIdentify.toIdentityKey()]
        }
    }

    override fun getCard(cardIdentify: CardIdentify): Card? {
        DebugLog.d(
            "CardRecordManager",
            "${cardIdentify.toDisplayName()} removeCardRecord, " +
                    "cardIdentify=$cardIdentify, isRecommend=${cardIdentify.isCreateTypeTwo}"
        )

        synchronized(this.lock) {
            val removed = cardsByKey.remove(cardIdentify.toIdentityKey())
            // The cleanup runs even when no card was removed. For a type-two card, only its own
            // creator goes. Otherwise, the check runs after the removal, so with two cards of type
            // 7 the first removal keeps the shared creator and the second removes it.
            when {
                cardIdentify.isCreateTypeTwo -> recommendCreators.remove(cardIdentify)
                // the shared creator goes once no card of its type is left
                cardsByKey.values.none { it.identify.cardType == cardIdentify.cardType } ->
                    creators.removeIf { it.cardType == cardIdentify.cardType }
            }
            return removed
        }
    }

    override fun registerConfig(cardType: Int, cardConfig: DecisionCardConfig) {
        synchronized(this.lock) {
            creators.firstOrNull { it.cardType == cardType }?.let { creator ->
                DebugLog.d(
                    "CardRecordManager",
                    "updateCardRecord, cardType=$cardType, isRecommend=false, cardConfig=$cardConfig"
                )
                // Nothing changes when no creator of that type exists, or when the config's own
                // type differs from the creator's type.
                if (creator.cardType == cardConfig.type) {
                    creator.config = cardConfig
                }
            }
        }
    }

    override fun createCard(config: DecisionCardConfig?, cardIdentify: CardIdentify, referId: ByteArray?): Card {
        synchronized(this.lock) {
            // An existing creator is reused as is, so the config passed here is used only when the
            // first card of a type builds its creator.
            val creator = if (!cardIdentify.isCreateTypeTwo) {
                creators.firstOrNull { it.cardType == cardIdentify.cardType } ?: run {
                    CardCreator(cardIdentify.cardType, config).apply {
                        if (!creators.contains(this)) {
                            creators.add(this)
                        }
                    }
                }
            } else {
                // Each type-two card gets a fresh creator, replacing any creator stored before for
                // the same identify.
                CardCreator(cardIdentify.cardType, config).also {
                    recommendCreators[cardIdentify] = it
                }
            }
            DebugLog.d("CardRecordManager",
                "${cardIdentify.toDisplayName()} createCardRecord" +
                        ", cardIdentify=$cardIdentify, isRecommend=${cardIdentify.isCreateTypeTwo}" +
                        ", cardConfig=$config, cardCreator=$creator")

            return creator.createCard(cardIdentify, referId).also {
                cardsByKey[cardIdentify.toIdentityKey()] = it
            }
        }
    }

    override operator fun contains(packageName: String?): Boolean {
        synchronized(this.lock) {
            // With a null packageName, this also matches any creator whose config is null.
            return creators.any { packageName == it.config?.packageName } ||
                    recommendCreators.values.any { packageName == it.config?.packageName }
        }
    }
}
