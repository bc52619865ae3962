/*
 * Forwards Seedling card lifecycle callbacks to the running service. Each override hands its work
 * to RunningServiceHelper.runWhenBound. The matching companion run method then calls an async
 * method on runningService with the service id, cleared card id and page id, plus a version for
 * show, create and update. Most of them finish with postUnbindMsg. onSubscribed and onCardObserve
 * only log. The developer-mode controller, when injected, counts creates, destroys and data
 * updates.
 */
package com.oplus.ums.dynamic.card

import android.content.Context
import android.os.Bundle
import androidx.window.embedding.DeviceTaskSupplier
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.ums.common.developer.DeveloperModeController
import com.oplus.ums.common.env.Injector
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.dynamic.utils.SeedlingCardIdUtil
import com.oplus.ums.common.logger.LogUtils2 as LogHelper
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

class AppCardWidgetProvider : SeedlingCardWidgetProvider() {
    override fun onCreate(): Boolean {
        LogUtils.log(10, TAG, "onCreate")
        // The base provider's onCreate runs first, but its result is ignored, and true is always
        // returned.
        super.onCreate()
        RunningServiceHelper.getInstance().createRunningService()
        return true
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        // The run methods read runningService themselves, so a null service at that moment skips
        // the forward without an error.
        RunningServiceHelper.getInstance().runWhenBound {
            runShow(card)
        }
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        RunningServiceHelper.getInstance().runWhenBound {
            runHide(card)
        }
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        RunningServiceHelper.getInstance().runWhenBound { runCardCreate(card) }
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        RunningServiceHelper.getInstance().runWhenBound {
            runSubscribed(card)
        }
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        RunningServiceHelper.getInstance().runWhenBound {
            runUnSubscribed(card)
        }
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        RunningServiceHelper.getInstance().runWhenBound {
            runDestroy(card)
        }
    }

    /**
     * Observed card lists are logged only and never reach the running service.
     */
    override fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>) {
        LogUtils.log(10, TAG, "onCardObserve cards=$cards")
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        RunningServiceHelper.getInstance().runWhenBound {
            runUpdateData(card, data)
        }
    }

    companion object {
        const val TAG = "AppCardWidgetProvider"

        @JvmStatic
        fun runUpdateData(card: SeedlingCard, data: Bundle) {
            LogUtils.i(TAG, "onUpdateData card=$card")
            // The update is counted before forwarding, even when runningService turns out to be
            // null.
            Injector.injectFactoryForDeveloper<DeveloperModeController>()?.recordCardUpdate()
            // A positive card version is forwarded as is. For example, a code of 5 sends 5, while
            // a code of -1 with a matching decision entry of version 12 sends 12.
            var aldeVik = card.aldeVikCode
            // The card reported no version, so fall back to the decision results
            if (card.aldeVikCode <= 0L) {
                val serviceId = card.serviceId
                LogHelper.log("DecisionResultProvider", DeviceTaskSupplier(9))
                var decisionVersion = 0L
                // If no decision result matches the serviceId, or the matching entity has a null
                // version, aldeVik becomes 0. For example, a card with version 0 and no
                // matching entry is forwarded with 0.
                if (DecisionProvider.allDecisionResult.isNotEmpty()) {
                    val entity: ResultEntity? =
                        DecisionProvider.allDecisionResult.firstOrNull { it.serviceId == serviceId }
                    if (entity != null) {
                        LogHelper.log("DecisionResultProvider") { "get upk version, decision result: $entity" }
                        decisionVersion = entity.version ?: 0L
                    }
                }
                // The card's code is replaced here in every case, so a decision version of 0 or
                // less is forwarded unchanged.
                aldeVik = decisionVersion
                LogUtils.log(
                    10,
                    TAG,
                    "onUpdateData getAldeVik from StaticAndDecisionSdk, aldeVik=$aldeVik"
                )
            }
            // The update bundle is passed through untouched, and the card id is the cleared form
            // from SeedlingCardIdUtil rather than the raw one.
            RunningServiceHelper.getInstance().runningService?.asyncCardUpdateData(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId,
                aldeVik,
                data
            )
            RunningServiceHelper.getInstance().postUnbindMsg()
        }

        internal fun runShow(card: SeedlingCard) {
            LogUtils.i(TAG, "onShow card=$card")
            // Show and create pass card.aldeVikCode unchanged. Only onUpdateData applies the
            // decision-result fallback.
            RunningServiceHelper.getInstance().runningService?.asyncCardShow(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId,
                card.aldeVikCode
            )
            RunningServiceHelper.getInstance().postUnbindMsg()
        }

        internal fun runHide(card: SeedlingCard) {
            LogUtils.log(10, TAG, "onHide card=$card")
            // Hide, unsubscribe and destroy send only the three ids and no version.
            RunningServiceHelper.getInstance().runningService?.asyncCardHide(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId
            )
            RunningServiceHelper.getInstance().postUnbindMsg()
        }

        fun runCardCreate(card: SeedlingCard) {
            LogUtils.i(TAG, "onCardCreate card=$card")
            // Creation is recorded before forwarding. runDestroy records its event after
            // forwarding.
            Injector.injectFactoryForDeveloper<DeveloperModeController>()?.recordCardEvent()
            RunningServiceHelper.getInstance().runningService?.asyncCardCreate(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId,
                card.aldeVikCode
            )
            RunningServiceHelper.getInstance().postUnbindMsg()
        }

        /**
         * Subscription is only logged: nothing is forwarded and postUnbindMsg is not called,
         * unlike the other run methods that reach the service.
         */
        fun runSubscribed(card: SeedlingCard) {
            LogUtils.log(10, TAG, "onSubscribed card=$card")
        }

        internal fun runUnSubscribed(card: SeedlingCard) {
            LogUtils.log(10, TAG, "onUnSubscribed card=$card")
            RunningServiceHelper.getInstance().runningService?.asyncUnSubscribed(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId
            )
            RunningServiceHelper.getInstance().postUnbindMsg()
        }

        fun runDestroy(card: SeedlingCard) {
            LogUtils.log(10, TAG, "onDestroy card=$card")
            RunningServiceHelper.getInstance().runningService?.asyncCardDestroy(
                card.serviceId,
                SeedlingCardIdUtil.getClearedCardId(card),
                card.pageId
            )
            Injector.injectFactoryForDeveloper<DeveloperModeController>()?.recordCardEvent()
            // The unbind message is posted last, after both the forward and the developer-mode
            // record.
            RunningServiceHelper.getInstance().postUnbindMsg()
        }
    }
}
