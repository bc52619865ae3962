package com.oplus.garsatia.ums.cardservice.domain.cardpermission

import android.content.Context
import android.net.Uri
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
         * Returns true only when all three checks below pass; an unknown card or one without
         * config gives false.
         */
        fun isNeedCallAssistant(cardIdentify: CardIdentify, cardRegistry: CardRegistry): Boolean {
            val cardRecord = cardRegistry.findCard(cardIdentify)
            val cardConfig = cardRecord?.config
            cardConfig?.let { config ->
                val statusPerIsSmallCard = config.size != 5 && config.size != 4
                val canShowPermCard = config.category == 2 || config.category == 1
                // Only hostId 0 and 1 qualify; any other host gives false.
                val isSystemOrHarmCard = cardIdentify.hostId == 0 || cardIdentify.hostId == 1
                if (statusPerIsSmallCard && canShowPermCard && isSystemOrHarmCard) {
                    DebugLog.a(
                        "CardPermissionHelper",
                        "isNeedCallAssistant cardIdentify:$cardIdentify, return true"
                    )
                    return true
                }
            }
            DebugLog.a("CardPermissionHelper", "isNeedCallAssistant cardIdentify:$cardIdentify, return false")
            return false
        }
    }

    private val context: Context by inject()
}
