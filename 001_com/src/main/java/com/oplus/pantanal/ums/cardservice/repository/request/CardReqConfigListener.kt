/*
 * Reacts to server configuration changes by refreshing only those parts of the
 * CardReqConfigRepository whose keys appear in the changed-key list.
 */
package com.oplus.pantanal.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqConfigRepository
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener

class CardReqConfigListener(private val repository: CardReqConfigRepository) : ConfigChangeListener {

    override fun onConfigsChanged(changeKeys: List<String>) {
        DebugLog.debug(
            "CardReqConfigRepository",
            "change $changeKeys"
        )
        // Each key is checked on its own. A list holding both keys refreshes permissions first,
        // then subscription config. An empty list, or one holding neither key, does nothing beyond
        // the log line.
        if (changeKeys.contains(CARD_REQ_CONFIG_ITEM_PACKAGES_PERMISSION)) {
            repository.updatePackagesPermissionConfig()
        }
        if (changeKeys.contains(CARD_REQ_CONFIG_ITEM_CARD_SUBSCRIPTION_EXTRA)) {
            repository.updateCardSubscriptionConfig()
        }
    }

    companion object {
        private const val CARD_REQ_CONFIG_ITEM_PACKAGES_PERMISSION = "cardReqConfig\$packagesPermission"
        private const val CARD_REQ_CONFIG_ITEM_CARD_SUBSCRIPTION_EXTRA = "cardReqConfig\$cardSubscriptionExtra"
    }
}
