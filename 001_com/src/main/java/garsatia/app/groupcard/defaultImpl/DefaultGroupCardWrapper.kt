/*
 * Supplies an IGroupCard that does nothing. Its lifecycle, drag, touch and menu calls have empty
 * bodies, and its queries return null or false, yet getCardType still reports GROUP_CARD. Several
 * overrides only forward through super to the bodies IGroupCard declares. setGap, onHostChange,
 * getView and setIsBright also write an info log. The class keeps no state, so its methods may be
 * called in any order.
 */
package garsatia.app.groupcard.defaultImpl

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import logging.LogLevelHolder
import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.CardCategory
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.foundation.utils.RequiresVersionSdk

class DefaultGroupCardWrapper : IGroupCard {

    override fun load(callback: OnLoadCallback) {
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    /**
     * Returns false whatever needReplaceChannel is.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        return false
    }

    override fun onDragStart() {
    }

    override fun dispatchTouchEventFromHost(event: MotionEvent) {
    }

    /**
     * Forwards to the IGroupCard body, so whatever that body does applies unchanged.
     */
    override fun onForceUpdate(lifecycle: ICardLifecycle.LifeCycleValue) {
        super.onForceUpdate(lifecycle)
    }

    override fun setGap(gap: Int) {
        LogLevelHolder.i(TAG, "setGap,gap:${gap}")
    }

    override fun getCustomConfig(key: String): Any? {
        return null
    }

    override fun onHostChange(jsonString: String) {
        // Logs only the length of jsonString, so the payload itself never reaches the log.
        LogLevelHolder.i(TAG, "onHostChange,jsonString = ${jsonString.length}")
    }

    override fun onRenderFailed() {
        super.onRenderFailed()
    }

    override fun getUIData(): GarsatiaUIData? {
        return null
    }

    /**
     * Logs, then returns null, so a caller gets no view from this card.
     */
    override fun getView(): View? {
        LogLevelHolder.i(TAG, "getView")
        return null
    }

    override fun releaseView() {
    }

    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        super.setUIDataInterceptor(cb)
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onSubscribe() {
    }

    override fun onUnsubscribe() {
    }

    override fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean {
        return false
    }

    override fun release() {
    }

    /**
     * The annotation ties this override to an SDK version. The body only forwards to IGroupCard.
     */
    @RequiresVersionSdk(version = 1002048)
    override fun sendMessage(code: Int, msg: String) {
        super.sendMessage(code, msg)
    }

    @RequiresVersionSdk(version = 1002048)
    override fun replyMessage(code: Int, msg: String) {
        super.replyMessage(code, msg)
    }

    override fun setIsBright(isBright: Boolean) {
        LogLevelHolder.i(TAG, "setIsBright,isBright:${isBright}")
    }

    @RequiresVersionSdk(version = 1002032)
    override fun onSizeChange(width: Int, height: Int) {
        super.onSizeChange(width, height)
    }

    override fun exitLongPressMode() {
    }

    @RequiresVersionSdk(version = 1002024)
    override fun notifyHostBlurAbilityChanged(enabled: Boolean, isSupport: Boolean) {
        super.notifyHostBlurAbilityChanged(enabled, isSupport)
    }

    @RequiresVersionSdk(version = 1002054)
    override fun setAllowCardRefreshable(allowRefreshable: Boolean) {
        super.setAllowCardRefreshable(allowRefreshable)
    }

    /**
     * Returns GROUP_CARD even though load does nothing, so the card is still classed as a group
     * card.
     */
    override fun getCardType(): CardCategory {
        return CardCategory.GROUP_CARD
    }

    /**
     * Goes through the interface body rather than returning null directly.
     */
    override fun getInnerCard(): Any? {
        return super.getInnerCard()
    }

    override fun onScrollState(state: Int) {
        super.onScrollState(state)
    }

    companion object {
        private const val TAG = "DefaultGroupCardWrapper"
    }
}
