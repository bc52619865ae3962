/*
 * Tells the assistant screen's settings provider when a card is added or removed, through a
 * content-provider call carrying the card's type, index and host as strings. Both public methods
 * go through notifyAssistant. It first asks isNeedCallAssistant whether the card's recorded config
 * qualifies, and does nothing otherwise. The check reads that config from the CardRegistry, so
 * cardRemove has to be called while the registry still holds the card; a card with no record or no
 * config is never reported.
 */
package com.oplus.garsatia.ums.cardservice.domain.cardpermission

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardPermissionHelper(
) : KoinComponent {
    companion object {
        private val PERMISSION_URI =
            Uri.parse("content://com.coloros.assistantscreen.setting.permissionOperate")

        /**
         * Returns true only when the card has a config, its size is neither 4 nor 5, its category
         * is 1 or 2, and its hostId is 0 or 1. For example, size 2, category 1 and hostId 0 give
         * true, while size 4 gives false whatever the rest is.
         */
        fun isNeedCallAssistant(cardIdentify: CardIdentify, cardRegistry: CardRegistry): Boolean {
            val cardRecord = cardRegistry.findCard(cardIdentify)
            val cardConfig = cardRecord?.config
            cardConfig?.let { config ->
                val statusPerIsSmallCard = config.size != 5 && config.size != 4
                val canShowPermCard = config.category == 2 || config.category == 1
                val isSystemOrHarmCard = cardIdentify.hostId == 0 || cardIdentify.hostId == 1
                if (statusPerIsSmallCard && canShowPermCard && isSystemOrHarmCard) {
                    DebugLog.d(
                        "CardPermissionHelper",
                        "isNeedCallAssistant cardIdentify:$cardIdentify, return true"
                    )
                    return true
                }
            }
            DebugLog.d("CardPermissionHelper", "isNeedCallAssistant cardIdentify:$cardIdentify, return false")
            return false
        }
    }

    /**
     * Koin injects this lazily on first access, so it is resolved only once a card passes the
     * check.
     */
    private val context: Context by inject()

    /** A created card that shows its permission state is told to the assistant screen's settings. */
    fun cardAdd(cardIdentify: CardIdentify, cardRegistry: CardRegistry) {
        notifyAssistant("cardAdd", cardIdentify, cardRegistry)
    }

    /** A destroyed card is taken back from the assistant screen's settings. */
    fun cardRemove(cardIdentify: CardIdentify, cardRegistry: CardRegistry) {
        notifyAssistant("cardRemove", cardIdentify, cardRegistry)
    }

    private fun notifyAssistant(method: String, cardIdentify: CardIdentify, cardRegistry: CardRegistry) {
        if (!isNeedCallAssistant(cardIdentify, cardRegistry)) return
        // Built mainly so that the log lines print the three values through its toString.
        val index = CardPermissionIndex(
            cardIdentify.cardType.toString(), cardIdentify.cardIndex.toString(), cardIdentify.hostId.toString()
        )
        val extras = Bundle().apply {
            putString("cardType", index.cardType)
            putString("cardId", index.cardId)
            putString("cardHost", index.cardHost)
        }
        // The assistant screen may be absent; its answer is only logged.
        runCatching { context.contentResolver.call(PERMISSION_URI, method, null, extras) }
            .onSuccess { DebugLog.d("CardPermissionHelper", "$method $index, result=$it") }
            .onFailure { DebugLog.d("CardPermissionHelper", "$method $index failed: ${it.message}") }
    }
}
