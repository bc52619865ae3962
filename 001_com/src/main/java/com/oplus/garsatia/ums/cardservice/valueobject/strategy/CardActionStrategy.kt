/*
 * Turns lifecycle actions arriving for a card into CardAction2 values and decides whether each one
 * is passed on. For some card categories it also reports visibility changes to cardManager.
 * sendCard keeps a per-card map in batchTasks, reached through GlobalStrategy, holding the last
 * recorded resume and pause as ActionStatus entries. resume/show writes both entries, pause/hide
 * consumes the pause entry, and host_change reads the resume entry. sendCardData hands UI bytes to
 * the scheduler, and releaseCard drops the card's map so its next action starts from empty state.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.card.CardActionHandler
import com.oplus.garsatia.ums.cardservice.domain.card.CardDataChannel
import com.oplus.garsatia.ums.cardservice.domain.card.CardUpdateHandler
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey

/**
 * The config of cardCreator is read on every sendCard call, so its category, package name and
 * active-update settings are used as they stand at that moment.
 */
class CardActionStrategy(@JvmField val cardCreator: CardCreator) : CardDataChannel {

    /**
     * Works out a pair of whether to send and the converted action, then calls func only when the
     * first part is true.
     */
    override fun sendCard(action: card.manager.CardAction2, cardIdentify: CardIdentify, func: CardActionHandler) {
        GlobalStrategy.run {
            val cardAction = kotlin.run {
                // Only type 2 actions go through lifecycle handling; any other type is forwarded
                // at once with false and 15 and leaves batchTasks untouched.
                if (action.type != 2) {
                    return@run true to CardAction2.withFlag(action, false, 15)
                }
                val params = action.params
                // A missing life_circle becomes an empty string, which matches no case below and
                // ends in the final else branch, sent with false and 15.
                val currentAction = params["life_circle"] ?: ""
                // Per-card record of the last "resume" and "pause" arrivals
                val lastActionStatus = batchTasks.getOrPut(cardIdentify) { hashMapOf(currentAction to ActionStatus(-1L, false)) }
                val configData = cardCreator.config
                if (configData != null) {
                    val cardIdentity = cardIdentify.toIdentityKey()
                    // Only categories 100, 2 and 6 report state to cardManager. This runs before
                    // the send decision, so the report happens even when the action is later
                    // dropped. The last argument is the inverse of supportActiveUpdate, and a
                    // missing package name is passed as an empty string.
                    if (configData.category == 100 || configData.category == 2 || configData.category == 6) {
                        when (currentAction) {
                            "create" -> {
                                cardManager.notifyState(configData.packageName ?: "", cardIdentity, !configData.supportActiveUpdate)
                            }
                            "resume" -> {
                                cardManager.updateState(configData.packageName ?: "", cardIdentity, true, !configData.supportActiveUpdate)
                            }
                            "hide" -> {
                                cardManager.updateState(configData.packageName ?: "", cardIdentity, false, !configData.supportActiveUpdate)
                            }
                            "show" -> {
                                cardManager.updateState(configData.packageName ?: "", cardIdentity, true, !configData.supportActiveUpdate)
                            }
                            "pause" -> {
                                cardManager.updateState(configData.packageName ?: "", cardIdentity, false, !configData.supportActiveUpdate)
                            }
                            else -> {}
                        }
                    }
                }
                 kotlin.run {
                     // Each branch yields the send decision and a CardAction2 built by withFlag
                     // with a boolean and one of 12, 14 or 15; only pause/hide and resume/show can
                     // decide not to send.
                     when (currentAction) {
                        "subscribed" -> {
                            return@run true to CardAction2.withFlag(action, false, 12)
                        }

                        "unsubscribed" -> {
                            return@run true to CardAction2.withFlag(action,true, 14)
                        }

                        "size_change" -> {
                            return@run true to CardAction2.withFlag(action, false, 14)
                        }

                        "destroy" -> {
                            return@run true to CardAction2.withFlag(action, false, 14)
                        }

                        "update_data" -> {
                            return@run true to CardAction2.withFlag(action, true, 14)
                        }

                        "render_fail" -> {
                            return@run true to CardAction2.withFlag(action, true, 14)
                         }

                        "create" -> {
                            val extra_key = params["extra_key"] ?: ""
                            // A create carrying extra_key force_update gets true with 14 instead
                            // of false with 12.
                            return@run true to if ("force_update" == extra_key) {
                                CardAction2.withFlag(action,true, 14)
                            } else {
                                CardAction2.withFlag(action, false, 12)
                            }
                        }
                        "pause",
                        "hide" -> {
                            // The pause entry is written only by the resume/show branch, so this
                            // sends only when a resume or show came since the last pause or hide.
                            // For example, an upgraded resume at time t stores pause (t, true), so
                            // the next pause is sent with true and 14, and a second pause right
                            // after finds -1 and is dropped.
                            var needSend = true
                            var newAction = CardAction2.withFlag(action,false, 15)
                            val lastActionDate = lastActionStatus["pause"] ?: ActionStatus(-1L, false)
                            val arrivedTime = lastActionDate.arrivedTime
                            if (arrivedTime != -1L) {
                                if (lastActionDate.valid) {
                                    newAction = CardAction2.withFlag(action, true, 14)
                                }
                                // Clearing the entry pairs each resume/show with at most one sent
                                // pause/hide.
                                lastActionStatus["pause"] = ActionStatus(-1L, false)
                            } else {
                                // No resume recorded since the last pause, so nothing to send
                                needSend = false
                            }
                            DebugLog.log(
                                "GlobalStrategy",
                                "${cardIdentify.toDisplayName()} commitAction: lastActionStatus = $lastActionDate, newAction=$newAction"
                            )
                            return@run needSend to newAction
                        }
                        "resume", "show" -> {
                            // The resume entry holds the time of the last upgraded (true, 14)
                            // resume, so later resumes compare against it rather than against the
                            // latest resume.
                            val now = System.currentTimeMillis()
                            var newAction: CardAction2
                            var updateStatus = ActionStatus(-1L, false)
                            var needSend = true
                            val lastActionDate = lastActionStatus["resume"] ?: ActionStatus(-1L, false)
                            val arrivedTime = lastActionDate.arrivedTime
                            // With no recorded resume, as for a new card or after releaseCard, the
                            // action is upgraded and sent.
                            if (arrivedTime == -1L) {
                                newAction = CardAction2.withFlag(action, true, 14)
                                updateStatus =  ActionStatus(now, true)
                                lastActionStatus["resume"] = updateStatus
                                DebugLog.log(
                                    "GlobalStrategy",
                                    "${cardIdentify.toDisplayName()} commitAction: lastActionStatus = $lastActionDate, newAction=$newAction"
                                )
                            } else {
                                // extra_key force_update upgrades the action however recent the
                                // recorded resume is.
                                val extraKey = params["extra_key"] ?: ""
                                val extraKeyForceUpdate = "force_update" ==  extraKey
                                if (extraKeyForceUpdate) {
                                    newAction = CardAction2.withFlag(action, true, 14)
                                    updateStatus =   ActionStatus(now, true)
                                    lastActionStatus["resume"] = updateStatus
                                    DebugLog.log(
                                        "GlobalStrategy",
                                        "${cardIdentify.toDisplayName()} commitAction: extraValue = $extraKey, newAction=$newAction"
                                    )
                                } else {
                                    newAction = CardAction2.withFlag(action,false, 15)
                                    // Otherwise the action stays false with 15. It is sent only if
                                    // the card is a seeding card or if
                                    // isSatisfyMinActiveUpdateInterval returns true for now and
                                    // the recorded time; that second case also upgrades the action
                                    // and moves the resume time forward. With no config the action
                                    // is not sent.
                                    needSend = cardCreator.config?.let { cardConfig ->
                                        var result = cardConfig.isSeedingCard
                                        val isNeedUpdateAction = isSatisfyMinActiveUpdateInterval(
                                            cardCreator,
                                            now,
                                            arrivedTime
                                        )
                                        if (isNeedUpdateAction) {
                                            newAction = CardAction2.withFlag(action,true, 14)
                                            updateStatus =   ActionStatus(now, true)
                                            lastActionStatus["resume"] = updateStatus
                                            result = true
                                        }
                                        DebugLog.log(
                                            "GlobalStrategy",
                                            "${cardIdentify.toDisplayName()} commitAction, isNeedUpdateAction=${isNeedUpdateAction}, newAction=$newAction, needSend=${result}, cardConfig=$cardConfig"
                                        )
                                        return@let result
                                    } ?: false
                                }
                            }
                            // Every resume or show, sent or not, arms the next pause with the
                            // current time and whether this resume was upgraded, which sets the
                            // pause's flags.
                            lastActionStatus["pause"] = ActionStatus(now, updateStatus.valid)
                            return@run needSend to newAction
                        }

                        "host_change" -> {
                            // host_change is always sent. It is upgraded to true with 14, and the
                            // resume time refreshed, only when isSatisfyMinActiveUpdateInterval
                            // returns true against the recorded resume time, which is -1 when none
                            // exists.
                            var newAction = CardAction2.withFlag(action, false, 14)
                            val now = System.currentTimeMillis()
                            val lastActionDate = lastActionStatus["resume"] ?: ActionStatus(-1L, false)
                            val arrivedTime = lastActionDate.arrivedTime
                            if (isSatisfyMinActiveUpdateInterval(cardCreator, now, arrivedTime)) {
                                lastActionStatus["resume"] = ActionStatus(now, true)
                                newAction = CardAction2.withFlag(action,true, 14)
                            }
                            return@run true to newAction
                        }
                        else -> return@run true to CardAction2.withFlag(action, false, 15)
                    }
                }
            }
           
            // Dropped actions produce no callback; func is called synchronously within this block.
            if (cardAction.first) {
                 func.invoke(cardAction.second)
            }
        }
    }

    /**
     * Wraps the card, bytes and callback in an InsertRequestTask and passes it to
     * scheduler.scheduleDirect; the value that call returns is not kept.
     */
    override fun sendCardData(cardIdentify: CardIdentify, uiData: ByteArray, func: CardUpdateHandler) {
        GlobalStrategy.run {
            val task = InsertRequestTask(cardCreator, cardIdentify, uiData, func)
            return@run scheduler.scheduleDirect(task)
        }
    }

    override fun releaseCard(cardIdentify: CardIdentify) {
        GlobalStrategy.run {
            // After removal, the card's next resume or show counts as the first and is sent
            // upgraded, while its next pause or hide is dropped.
            batchTasks.remove(cardIdentify)
        }
    }

   
}
