/*
 * Receives render events from the card SDK for one InstantCardEngine and writes the outcome back
 * into that engine. Progress, exceptions and router calls are only logged. A failure is reported
 * to the load tracker when the tracker has a context; it then clears the engine's view, sets
 * lastCode to 0 and calls loadCallback.onError. A success, when the engine holds a card, marks the
 * load done, tags the card view with a fresh key, hands the view to loadCallback, stores it, sets
 * lastCode to 200 and flushes the visibility tracker.
 */
package garsatia.app.instant.engine

import com.garsatia.fundation.internal.track.TrackEventManager
import logging.LogLevelHolder
import com.nearme.instant.xcard.IRenderListener
import garsatia.app.bean.generateUniqueCardKey

private const val TAG = "InstantCardEngine"

internal class EngineRenderListener(val engine: InstantCardEngine) : IRenderListener {
    override fun onRenderProgress(): Boolean {
        LogLevelHolder.sdkLogI(
            TAG,
            "${engine.cardUniqueKey},onRenderProgress"
        )
        return false
    }

    override fun onRenderException(errorCode: Int, errorMsg: String?) {
        LogLevelHolder.sdkLogW(
            TAG,
            "${engine.cardUniqueKey},onRenderException ${errorMsg}errorCode = $errorCode"
        )
    }

    override fun onRenderFailed(errorCode: Int, errorMsg: String?): Boolean {
        LogLevelHolder.sdkLogI(
            TAG,
            "${engine.cardUniqueKey},onRenderFailed ${errorMsg}, errorCode:$errorCode ${engine.cardTag}"
        )
        // The built text is used only when errorMsg is null, so in that case its errorMsg part
        // prints as null.
        val errorType = errorMsg ?: "${engine.cardUniqueKey},onRenderFailed,errorCode:$errorCode.errorMsg:$errorMsg"
        //context为空时不上报
        TrackEventManager.getInstance().context?.let {
            TrackEventManager.getInstance().getCardLoadEventByWidget(engine.cardTag)?.
            reportFailed(it, errorType)
        }
        engine.cardView = null
        engine.lastCode = 0
        engine.loadCallback?.onError(0, errorType)
        LogLevelHolder.sdkLogI(
            TAG,
            "${engine.cardUniqueKey},onRenderFailed " +
                    " defaultErrorCode 1000, defaultErrorMsg:on render failed, error code = $errorCode" +
                    " ${engine.cardTag}"
        )
        return false
    }

    override fun onRenderSuccess() {
        LogLevelHolder.sdkLogI(
            TAG,
            "${engine.cardUniqueKey},onRenderSuccess: cardTag: ${engine.cardTag}, serviceId: ${engine.cardViewInfo.serviceInfo?.serviceId}"
        )
        val card = engine.instantAppCard
        // With no card there is no view to hand over, so the tracker, callback, cardView and
        // lastCode are all left unchanged.
        if (card == null) {
            return
        }


        TrackEventManager.getInstance().
        getCardLoadEventByWidget(engine.cardTag)?.loadSuccess()
        //设置新的唯一标识Key
        card.view?.setTag(2147418367, engine.cardViewInfo.generateUniqueCardKey())
        engine.loadCallback?.onSuccess(card.view)
        engine.cardView = card.view
        engine.lastCode = 200
        // The visibility tracker is flushed last, after cardView and lastCode have been updated.
        engine.visibilityHolder.flush()
    }

    override fun onRouter(param: String?) {
        LogLevelHolder.sdkLogI(
            TAG,
            "${engine.cardUniqueKey},onRouter param = $param"
        )
    }
}
