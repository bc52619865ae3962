/*
 * Turns an asynchronous card load into the result of a suspended coroutine. On success, the loaded
 * view is wrapped in a scalable card view and the card's lifecycle moves to Resume, either at once
 * or when the view first attaches. The continuation then resumes with a copy of the model marked
 * as loaded. On error, the card is unsubscribed, removed and released, and the continuation
 * resumes with an error status. Any later success only swaps the new view into the existing card
 * view.
 */
package com.garsatia.teltavel.main.data.loader

import android.util.Log
import android.view.View
import app.card.combine.CardCombineInfo
import teltavel.card.CardViewFactory
import teltavel.card.CardWrapper
import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import com.garsatia.teltavel.main.card.ScalableCardView
import kotlin.coroutines.resume
import teltavel.display.resumeSafely
import kotlinx.coroutines.CancellableContinuation
import app.card.lifecycle.CardLifeCycleManager
import app.log.AppLogger
import garsatia.app.Card
import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.generateUniqueCardKey

private const val TAG = "CardViewLoaderV2"

class CardViewLoadCallback(
    private val loader: CardViewLoaderV2,
    private val configInfo: CardConfigInfo,
    private val model: BizViewData,
    private val continuation: CancellableContinuation<BizViewData>,
    private val card: Card,
    private val viewInfo: CardViewInfo
) :
    OnLoadCallback {

    /**
     * Set by the first onSuccess. Once it is non-null, the continuation has already been resumed,
     * so later successes only replace the wrapped view.
     */
    private var cardView: ScalableCardView? = null

    override fun onSuccess(view: View?) {
        // A null view is ignored, and the continuation is not resumed for it.
        view ?: return
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.i(
                TAG, "createNormalCardView: onSuccess, " +
                        "type=${viewInfo.type}, serviceId=${viewInfo.serviceId}",
                false, "", false, 1, false, null
            )
        }
        // Resume is sent now only if the view is already on screen. Otherwise the attach listener
        // sends it the first time the view attaches.
        if (view.isAttachedToWindow) {
            CardLifeCycleManager.moveTo(viewInfo.generateUniqueCardKey(), ICardLifecycle.LifeCycleValue.Resume, true)
        } else {
            // If this view is not attached to window when callback, it will be resumed once the
            // view attached to window in the future.
            view.addOnAttachStateChangeListener(CardViewAttachListener(view, viewInfo))
        }
        if (cardView != null) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.v(
                    TAG, "onSuccess called, but card view is " +
                            "not null, will update view," +
                            "type=${viewInfo.type},serviceId=${viewInfo.serviceId}",
                    false, "", false, 1, false, null
                )
            }
            // Copies the current wrapper with only the view replaced, so the region type and
            // service id stay the same.
            cardView!!.setCardWrapper(cardView!!.cardWrapper!!.copy(view = view))
            return
        }
        // Config sizes 1 to 3 map directly to region types. Any other size, such as 0 or 4, falls
        // back to region type 2.
        val cardRegionType = when (configInfo.size) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 2
        }
        cardView = CardViewFactory.createCardView(
            loader.cardViewFactory.combine(
                CardCombineInfo(
                    loader.context,
                    CardWrapper(
                        view,
                        cardRegionType, model.originServiceInfo.serviceId
                    )
                )
            ), loader.context
        )
        // Resumes the waiting loader with the model carrying the new card view, the card and the
        // view info.
        resumeSafely(
            model.copy(
                view = cardView,
                card = card,
                cardViewInfo = viewInfo,
                dataStatus = ModelDataStatus.CARD_VIEW_LOAD_SUCCESS
            ),
            continuation
        )
    }

    override fun onError(code: Int, message: String?) {
        if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
            AppLogger.e(TAG, "createNormalCardView: onError, code=$code, msg=$message, " +
                "serviceId=${configInfo.serviceId}", false, "", false, 1, false, null)
        }
        // The card moves to Unsubscribe, is removed from the lifecycle manager and released. The
        // model then resumes with an error status and no view set.
        CardLifeCycleManager.moveTo(viewInfo.generateUniqueCardKey(), ICardLifecycle.LifeCycleValue.Unsubscribe)
        CardLifeCycleManager.removeCard(viewInfo.generateUniqueCardKey())
        card.release()
        continuation.resume(model.copy(
                cardViewInfo = viewInfo,
                dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR
            )
        )
    }

    /**
     * Removes itself on the first attach, so each listener sends Resume once. Detaching does
     * nothing.
     */
    class CardViewAttachListener(
        private val view: View,
        private val viewInfo: CardViewInfo
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(tv: View) {
            view.removeOnAttachStateChangeListener(this)
            CardLifeCycleManager.moveTo(viewInfo.generateUniqueCardKey(), ICardLifecycle.LifeCycleValue.Resume, true)
        }

        override fun onViewDetachedFromWindow(tv: View) {
        }
    }
}
