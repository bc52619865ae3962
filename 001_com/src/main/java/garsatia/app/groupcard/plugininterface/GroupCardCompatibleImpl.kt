/*
 * Gives an open fallback IGroupCard whose methods do little beyond logging and returning a neutral
 * value. Most calls go through defaultLog, which writes an error-level warning naming the method.
 * A few, such as openStack, isSupportFeature and the carousel methods, log at info level under the
 * IGroupCard tag instead, and getCustomConfig logs nothing. The results are null, false, UNKNOWN,
 * STATE_NONE, NOT_DISPLAYED or an empty list. The only internal call is from the three-argument
 * replyMessage into the two-argument one, and no state is kept.
 */
package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import logging.LogLevelHolder
import cl.SubjectChangeSupport
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.popup.Popup as PopupItems
import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.CardCategory
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.stack.CardStackItem

@Keep
open class GroupCardCompatibleImpl : IGroupCard {
    override fun load(callback: OnLoadCallback) {
        defaultLog("load")
    }

    override fun replyMessage(code: Int, msg: String) {
        defaultLog("replyMessage")
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        defaultLog("load with bundle")
    }

    /**
     * Extends the interface's replyMessage with extraMap. The map's size is logged, but the map
     * itself is not passed on.
     */
    open fun replyMessage(code: Int, msg: String, extraMap: Map<String, Any>?) {
        defaultLog("replyMessage,code:${code},msg:${msg.length},extraMap:${extraMap?.size}")
        // Reads SubjectChangeSupport.isChangeSubject and discards the result.
        SubjectChangeSupport.isChangeSubject
        // Writes a fixed debug line, with null plugin versions and osVersion 0, instead of values
        // read at run time.
        LogLevelHolder.d("GroupCardManager", "checkIsSupportReplyMessageNew, groupCardPluginVersionName:null,groupCardPluginVersion:null,osVersion:0")
        // Hands off to the two-argument replyMessage, so a subclass that overrides only that one
        // still gets these calls. Without such an override, a second warning is logged.
        replyMessage(code, msg)
    }

    open fun refresh(): Boolean {
        defaultLog("refresh")
        return false
    }

    override fun getUIData(): GarsatiaUIData? {
        defaultLog("getUIData")
        return null
    }

    open fun getLoadingState(): GroupCardLoadingState {
        defaultLog("getLoadingState")
        return GroupCardLoadingState.STATE_NONE
    }

    open fun getDisplayState(): GroupCardDisplayState {
        defaultLog("getDisplayState")
        return GroupCardDisplayState.NOT_DISPLAYED
    }

    open fun bindGroupCardInfo(context: Context, groupCardInfo: GroupCardInfo, closeAwakeDelay: Bundle?) {
        defaultLog("bindGroupCardInfo")
    }

    /**
     * Returns Unknown, because onCreate, onShow and onDestroy record no lifecycle state here.
     */
    open fun getLifeCycleState(): ICardLifecycle.LifeCycleValue {
        defaultLog("getLifeCycleState")
        return ICardLifecycle.LifeCycleValue.Unknown
    }

    open fun setChildCardDataInfo(data: List<GroupChildCardDataInfo>) {
        defaultLog("setChildCardDataInfo")
    }

    open fun openStack(openStackType: String) {
        LogLevelHolder.i("IGroupCard", "openStack openStackType:$openStackType")
    }

    /**
     * Returns an empty list rather than null, so callers can iterate the result. containScreenShot
     * has no effect.
     */
    open fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo>? {
        defaultLog("getChildCardDataInfo")
        return emptyList()
    }

    open fun getTitle(): String {
        defaultLog("getTitle")
        return ""
    }

    open fun getIcon(): View? {
        defaultLog("getIcon")
        return null
    }

    open fun getPopupItems(): PopupItems? {
        defaultLog("getPopupItems")
        return null
    }

    open fun onPopupStateChange(visibility: Boolean) {
        defaultLog("onPopupStateChange")
    }

    open fun setMargin(margin: Int) {
        defaultLog("setMargin")
    }

    open fun setChildCardJumpAction(view: View) {
        defaultLog("setChildCardJumpAction")
    }

    open fun playAnimation(animAction: AnimAction) {
        defaultLog("playAnimation")
    }

    open fun setRefreshable(refreshable: Boolean) {
        defaultLog("setRefreshable")
    }

    /**
     * Answers false for every featureKey and does not log the key.
     */
    open fun isSupportFeature(featureKey: String): Boolean {
        LogLevelHolder.i("IGroupCard", "isSupportFeature")
        return false
    }

    open fun onItemChangeAnimationEnd() {
        LogLevelHolder.i("IGroupCard", "onItemChangeAnimationEnd")
    }

    open fun showToast(toast: String?) {
        LogLevelHolder.i("IGroupCard", "showToast")
    }

    open fun getAnimatorParams(): MutableMap<String, Any>? {
        LogLevelHolder.i("IGroupCard", "getAnimatorParams")
        return null
    }

    open fun getMorePopup(): Map<String, String>? {
        LogLevelHolder.i("IGroupCard", "getMorePopup")
        return null
    }

    open fun startGroupCardExposure() {
        defaultLog("startGroupCardExposure")
    }

    open fun setCurrentLocation(currentLocation: Int) {
        defaultLog("setCurrentLocation")
    }
    /**
     * Logs the item through its toString. The callback is not invoked in this body.
     */
    open fun showActionMenu(item: CardStackItem, callback: (Int) -> Unit) {
        LogLevelHolder.i("IGroupCard", "showActionMenu item:${item}")
    }

    /**
     * Logs only the list size and the three arguments. In the log, focusIndex, updateDots and
     * dotsAnim hold currentPosition, forward and needAnim.
     */
    open fun initCarouselViews(itemList: List<CardStackItem>, currentPosition: Int, forward: Boolean, needAnim: Boolean) {
        LogLevelHolder.i("IGroupCard", "initCarouselViews itemList:${itemList.size},focusIndex:${currentPosition},updateDots:${forward},dotsAnim:${needAnim}")
    }

    open fun clearCarouselViews() {
        LogLevelHolder.i("IGroupCard", "clearCarouselViews")
    }

    /**
     * Returns null for any methodName, and logs only the name and the number of params.
     */
    open fun invokeMethod(methodName: String, params: Map<String, Any?>?) : Any? {
        defaultLog("invokeMethod,methodName:$methodName,params:${params?.size}")
        return null
    }

    open fun setDrawPicForDrag(enable: Boolean) {
        defaultLog("setDrawPicForDrag")
    }

    /**
     * Every call routed here logs at error level under one fixed tag, so the warnings can be found
     * together.
     */
    private fun defaultLog(methodName: String) {
        LogLevelHolder.e("GroupCardCompatibleImpl", "warning, default impl! maybe version is not compatible, methodName:$methodName")
    }

    @Keep
    companion object {
        private const val TAG = "GroupCardCompatibleImpl"
    }

    override fun onShow() {
        defaultLog("onShow")
    }

    override fun onHide() {
        defaultLog("onHide")
    }

    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        defaultLog("onDragEnd")
        return false
    }

    override fun onDragStart() {
        defaultLog("onDragStart")
    }

    override fun dispatchTouchEventFromHost(event: MotionEvent) {
        defaultLog("dispatchTouchEventFromHost")
    }

    override fun exitLongPressMode() {
        defaultLog("exitLongPressMode")
    }

    override fun onForceUpdate(lifecycle: ICardLifecycle.LifeCycleValue) {
        defaultLog("onForceUpdate")
    }

    /**
     * Returns null without logging, unlike the overrides around it.
     */
    override fun getCustomConfig(key: String): Any? {
        return null
    }

    /**
     * Logs only the JSON length, which keeps its content out of the log.
     */
    override fun onHostChange(jsonString: String) {
        defaultLog("onHostChange,jsonString = ${jsonString.length}")
    }

    override fun onRenderFailed() {
        defaultLog("onRenderFailed")
    }

    override fun onScrollState(state: Int) {
        defaultLog("onScrollState")
    }

    override fun getView(): View? {
        defaultLog("getView")
        return null
    }

    override fun releaseView() {
        defaultLog("releaseView")
    }

    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        defaultLog("setUIDataInterceptor")
    }

    override fun onCreate() {
        defaultLog("onCreate")
    }

    override fun onDestroy() {
        defaultLog("onDestroy")
    }

    override fun onSubscribe() {
        defaultLog("onSubscribe")
    }

    override fun onUnsubscribe() {
        defaultLog("onUnsubscribe")
    }

    override fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean {
        defaultLog("performLongItemClickAction")
        return false
    }

    override fun release() {
        defaultLog("release")
    }

    /**
     * Logs a warning instead of forwarding to super, as DefaultGroupCardWrapper does.
     */
    override fun sendMessage(code: Int, msg: String) {
        defaultLog("sendMessage")
    }

    override fun setGap(gap: Int) {
        defaultLog("gap")
    }

    override fun setIsBright(isBright: Boolean) {
        defaultLog("setIsBright")
    }

    /**
     * Reports UNKNOWN, where DefaultGroupCardWrapper reports GROUP_CARD.
     */
    override fun getCardType(): CardCategory {
        defaultLog("getCardType")
        return CardCategory.UNKNOWN
    }

    /**
     * Returns null directly rather than going through the interface body.
     */
    override fun getInnerCard(): Any? {
        defaultLog("getInnerCard")
        return null
    }

}
