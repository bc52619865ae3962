/*
 * Invoking the task dispatches one card action. If the record manager finds the card, the action
 * runs on it at once and step 1 is recorded. If it does not, the action is queued in the service's
 * pending list and step 2 is recorded. Any channel and publish tracks are logged, and the app
 * configuration is asked to check the card type.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import card.manager.CardAction2
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class CardActionRequestTask(
    val cardService: CardServiceImpl,
    val cardIdentify: CardIdentify,
    val action: CardAction2,
    val actionValue: String
) : () -> Unit {

    override fun invoke() {
        val card = cardService.getCardRecordManager().findCard(cardIdentify)
        DebugLog.info(
            "CardServiceImpl",
            "${cardIdentify.toDisplayName()} requestCardAction, action = ${action.params["life_circle"]}, card = $card"
        )
        if (card == null) {
            // Entries that the lifecycle filter matches are removed before the new event is added,
            // so the new action replaces them instead of sitting beside them.
            cardService.pendingActions.apply {
                val lifeCycleFilter = LifeCircleActionFilter(cardIdentify, action)
                removeIf { lifeCycleFilter(it) }
                add(CardActionEvent(cardIdentify, action))
            }

            CardStatistics.recordCardStep(cardIdentify, actionValue, 2)
            DebugLog.warn(
                "CardServiceImpl",
                "scanned_notify_${cardIdentify.toDisplayName()} requestCardAction failed $action, save to suspending action list, card:null"
            )
            // Both track parts are optional; when neither exists, an empty line is still logged.
            val model = StringBuilder()
            CardStatistics.getChannelTrack(cardIdentify)?.let {
                model.append("CardChannelTrackTrack = $it")
            }
            PublishConfigurationTrackUtil.buildPublishTrackKey(cardIdentify.hostId)?.let { config ->
                model.append("PublishConfigurationTrack = $config")
            }
            DebugLog.info(
                "CardServiceImpl",
                model.toString()
            )
            val cardType = cardIdentify.cardType
            val checkListener = CheckResultLogger(cardIdentify, action)
            // Reading appConfigLazy.value creates the configuration on first use, and
            // CheckResultLogger receives the outcome of the check.
            cardService.appConfigLazy.value.checkCard(cardType, checkListener)
        } else {
            CardStatistics.recordCardStep(cardIdentify, actionValue, 1)
            card.runAction(action)
        }
    }
}
