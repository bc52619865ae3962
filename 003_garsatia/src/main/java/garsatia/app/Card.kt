/*
 * Lists what a card implementation offers the host: loading its view, drag, touch, size and scroll
 * events, menu actions, messages and release. Members with a body default to doing nothing or
 * returning null, so an implementer has to supply the bodiless ones plus the lifecycle members it
 * inherits.
 */
package garsatia.app

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import garsatia.app.bean.CardCategory
import garsatia.app.bean.GarsatiaUIData

/** A card that the host's card SDK shows: it loads its view and follows the host's events. */
interface Card : ICardLifecycle {
    /**
     * The outcome comes back through callback rather than as a return value, which is how
     * GroupChildCardWrapper uses it.
     */
    fun load(callback: OnLoadCallback)

    fun load(bundle: Bundle, callback: OnLoadCallback)

    fun onDragEnd(needReplaceChannel: Boolean): Boolean

    fun onDragStart()

    fun dispatchTouchEventFromHost(event: MotionEvent) {}

    fun setGap(gap: Int) {}

    fun getCustomConfig(key: String): Any?

    fun onHostChange(jsonString: String)

    fun onRenderFailed() {}

    fun getUIData(): GarsatiaUIData?

    fun getView(): View?

    fun releaseView()

    fun setUIDataInterceptor(cb: UIDataInterceptor) {}

    fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean

    fun release()

    fun sendMessage(code: Int, msg: String) {}

    fun replyMessage(code: Int, msg: String) {}

    fun setIsBright(isBright: Boolean) {}

    fun onSizeChange(width: Int, height: Int) {}

    fun exitLongPressMode()

    fun notifyHostBlurAbilityChanged(enabled: Boolean, isSupport: Boolean) {}

    fun setAllowCardRefreshable(allowRefreshable: Boolean) {}

    fun getCardType(): CardCategory

    fun getInnerCard(): Any? = null

    fun onScrollState(state: Int) {}
}
