package smartengine

import android.content.Context
import android.view.View
import app.card2.AppDragonFlyReleaseCallback
import app.card2.CardReleaseCallback
import garsatia.app.app_card.EngineLoadCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey

/**
 * An app card's engine: the smart-view SDK makes the card's view and shows its UI data in it; the result goes to
 * the card's load callback. Written from its callers.
 */
open class CardEngine(val cardViewInfo: CardViewInfo, private val callback: EngineLoadCallback, val logTag: String) {
    val cardId: Int
        get() = cardViewInfo.cardId

    /** The card's key for the SDK: "type&cardId&hostId". */
    val cardKey: String = cardViewInfo.generateUniqueCardKey()

    /** Shows [data] in [view], or has the SDK make the card's view first. */
    fun render(context: Context, view: View?, data: GarsatiaUIData?) {
        val api = SmartEngineChecker.getSmartApiImpl()
        if (api == null) {
            callback.onError(ERROR_NO_ENGINE, "smart engine is not available")
            return
        }
        if (view != null) {
            data?.let { api.updateData(view, it.data) }
            return
        }
        val newView = api.obtainView(context, cardKey, data?.data)
        if (newView == null) {
            callback.onError(ERROR_NO_VIEW, "smart engine made no view for $cardKey")
        } else {
            callback.onSuccess(newView)
        }
    }

    open fun destroy(view: View?) {
        view?.let { SmartEngineChecker.post(CardReleaseCallback(this, it), logTag) }
    }

    companion object {
        const val ERROR_NO_ENGINE = -1
        const val ERROR_NO_VIEW = -2
    }
}

/** The secondary screen's (dragonfly) app card engine. */
class AppDragonFlyCardEngine(cardViewInfo: CardViewInfo, callback: EngineLoadCallback, logTag: String) :
    CardEngine(cardViewInfo, callback, logTag) {
    override fun destroy(view: View?) {
        view?.let { SmartEngineChecker.post(AppDragonFlyReleaseCallback(this, it), logTag) }
    }
}
