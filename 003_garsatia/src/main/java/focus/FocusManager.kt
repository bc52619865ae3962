/*
 * Schedules and hands out group-card focus: focus goes either to the scene on top of
 * MultiFocusStack or back to the home scene. Timing uses two message kinds on a Handler bound to
 * the IO looper. One returns focus to home after home's focusTime or after a wait measured from
 * the last touch. The other moves to the next stacked focus after the configured interval. Every
 * actual focus change goes through SteadyStateTrigger, whose listener forwards it to
 * callback.updateFocus. focusTimeMap, shared with the listener and read and written under its own
 * lock, remembers each service's accepted updateTime so an unchanged update gains focus only once.
 */
package focus

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.broadcast.SceneUtils
import app.searchbar.SceneWrapper
import com.oplus.groupcard.plugin.utils.GCPLog
import focus.SteadyStateTrigger.TriggerType
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_26
import logging.LogHelper.Companion.log
import logging.LogHelper.Companion.logMessage
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.serviceKey
import garsatia.decision.ServiceInfo
import registry.RusFocusConfigCache

class FocusManager(
    id: Long,
    private val callback: FocusCallback
) {

    private val tag = "FocusManager[$id]"
    /**
     * Maps a service key to the updateTime last accepted as explicit focus. checkAndSaveExplicit
     * writes it, needExplicit only reads it, and a switch to home removes the home's child keys so
     * they count as new again.
     */
    private val focusTimeMap = HashMap<String, Long>()
    /**
     * Set by onShow and cleared by onHide. It gates MSG_NEXT_FOCUS_GRAB and decides whether a home
     * grab goes through the trigger or straight to the callback.
     */
    private var isShowing: Boolean = false
    /**
     * Set by updateHomeScene. sendFocusGrabToHome waits until focusDelayTime seconds have passed
     * since this moment.
     */
    private var lastTouchTime = 0L
    @Volatile
    private var lastFocusGrabTime: Long = 0
    @Volatile
    private var homeSceneWrapper: SceneWrapper? = null
    @Volatile
    private var currentSceneWrapper: SceneWrapper? = null

    private val steadyStateDetector =
        SteadyStateTrigger(steadyStateTriggerListener = object : StateListener {
            override fun onSteadyStateTriggered(
                sceneData: SceneData,
                triggerType: TriggerType
            ) {
                GCPLog.logMessage(tag, "onSteadyStateTriggered, sceneWrapper=${sceneData}, triggerType=$triggerType")
                // Dropping the stored timestamps of the home's services means a later update with
                // the same time is again treated as explicit.
                if (triggerType == TriggerType.SWITCH_HOME) {
                    synchronized(focusTimeMap) {
                        sceneData.groupCardUIData.childCards.forEach { childCardInfo ->
                            childCardInfo.serviceInfo?.let { serviceInfo ->
                                serviceInfo.serviceKey()?.let { focusTimeMap.remove(it) }
                            }
                        }
                    }
                }
                callback.updateFocus(
                    sceneData, isSwitchHome = triggerType == TriggerType.SWITCH_HOME
                )
            }

            // Restarts home's start time so the focusTime wait counts from now, then schedules the
            // home grab again.
            override fun resetFocusGrabToHome() {
                GCPLog.log(tag, "resetFocusGrabToHome.")
                homeSceneWrapper?.updateStartTime()
                sendFocusGrabToHome(null)
            }
        })

    private val ioHandler = object : Handler(ThreadDispatcher.getIoHandler().looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_FOCUS_GRAB_TO_HOME -> {
                    if (currentSceneWrapper != homeSceneWrapper) {
                        GCPLog.log(tag, "handleMessage, focus grab to home")
                        sendFocusGrabToHome()
                    } else {
                        GCPLog.logMessage(
                            tag, "handleMessage, focus grab to home, currentSceneWrapper is already home"
                        )
                    }
                }

                MSG_NEXT_FOCUS_GRAB -> {
                    GCPLog.logMessage(tag, "handleMessage, next focus grab, isShowing: $isShowing.")
                    // When hidden, the message is simply consumed. onShow schedules a new one if
                    // MultiFocusStack still has focus.
                    if (!isShowing) {
                        return
                    }
                    // Focus entries of the scene already shown are dropped until another scene needs the focus.
                    while (findFocusScene() != null) {
                        // The search runs twice per pass; only this second result is used.
                        val nextFocus = findFocusScene()
                        nextFocus?.let { next ->
                            val current = currentSceneWrapper?.sceneData?.key
                            if (current != next.key) {
                                GCPLog.logMessage(
                                    tag, "handleMessage, next focus grab, next: $next"
                                )
                                steadyStateDetector.triggerSteadyState(
                                    next, TriggerType.FOCUS_GRAB
                                )
                                return
                            } else {
                                recordFocusKeys(next)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The default is evaluated at call time, so it is the stack top at the moment of the call.
     */
    fun sendFocusTrigger(
        sceneData: SceneData, triggerType: TriggerType, focusKey: Pair<String, String>? = MultiFocusStack.peekFocus()
    ) {
        steadyStateDetector.triggerSteadyState(
            sceneData, triggerType, focusKey
        )
    }

    /**
     * If a next grab is already pending, the first branch is skipped and the call only refreshes.
     * Example: the stack top is scene 7 while scene 3 is current, so scene 7 is triggered as
     * EXPLICIT_SHOW. If scene 7 is already current, the callback just refreshes with null.
     */
    fun refreshFocus(refreshRequest: Boolean) {
        if (MultiFocusStack.hasFocus() && !ioHandler.hasMessages(MSG_NEXT_FOCUS_GRAB)) {
            findFocusScene()?.also { nextFocus ->
                if (currentSceneWrapper?.sceneData?.key == nextFocus.key) {
                    callback.updateFocus(null, refreshRequest)
                } else {
                    steadyStateDetector.triggerSteadyState(
                        nextFocus, TriggerType.EXPLICIT_SHOW
                    )
                }
            } ?: callback.updateFocus(null, refreshRequest)
        } else if (!MultiFocusStack.hasFocus() && homeSceneWrapper != null && currentSceneWrapper != homeSceneWrapper && !ioHandler.hasMessages(
                MSG_FOCUS_GRAB_TO_HOME
            )
        ) {
            sendFocusGrabToHome()
        } else {
            callback.updateFocus(null, refreshRequest)
        }
    }

    /**
     * Only the top stack entry is considered. A scene matches when its sceneId string equals the
     * entry's first part and one of its child services has the key in the second part. The result
     * is null for an empty stack or when no scene matches.
     */
    fun findFocusScene(): SceneData? {
        val focusSceneKey = MultiFocusStack.peekFocus() ?: return null
        return callback.sceneList.find { sceneData ->
            if (sceneData.sceneId.toString() != focusSceneKey.first) {
                return@find false
            }
            sceneData.groupCardUIData.childCards.any { res -> res.serviceInfo?.serviceKey() == focusSceneKey.second }
        }
    }

    /**
     * This is not a pure query: checkAndSaveExplicit stores the timestamp. Example: the first call
     * with updateTime 100 stores 100 and returns the key. A second call while the time is still
     * 100 removes the focus entry and returns "-1".
     */
    fun getFocusSceneKey(sceneData: SceneData?): String {
        if (sceneData != null && checkAndSaveExplicit(sceneData)) {
            return sceneData.key
        }
        return "-1"
    }

    fun hasPendingFocusGrab(): Boolean {
        return ioHandler.hasMessages(MSG_NEXT_FOCUS_GRAB)
    }

    /**
     * A read-only counterpart of checkAndSaveExplicit: it never stores a timestamp, but it does
     * remove the stack entry on a repeat. Example: with the map holding svc=100, updateTime 100
     * removes the entry and returns false. Updatetime 120 returns true and leaves the map
     * unchanged.
     */
    fun needExplicit(sceneData: SceneData): Boolean {
        if (!FeatureSwitch.isSupported(SDK_1_2_26)) {
            GCPLog.logMessage(tag, "needExplicit, sdk version < 1.2.26, return false.")
            return false
        }
        val focusKey = MultiFocusStack.peekFocus() ?: return false
        if (sceneData.sceneId.toString() != focusKey.first) {
            GCPLog.log(tag, "needExplicit, focusKey not match sceneId")
            return false
        }
        val focusService = sceneData.groupCardUIData.childCards.find { res ->
            res.serviceInfo?.serviceKey() == focusKey.second
        } ?: run {
            GCPLog.logMessage(tag, "needExplicit, focusService not found.")
            return false
        }
        val timestamp = focusService.serviceInfo?.updateTime ?: run {
            GCPLog.logMessage(tag, "needExplicit, focusService updateTime is null.")
            return false
        }
        synchronized(focusTimeMap) {
            GCPLog.logMessage(
                tag,
                "needExplicit, focusTimeMap: $focusTimeMap, scene: ${sceneData.key}, focusService: ${focusKey.second}, timestamp: $timestamp."
            )
            // A service never recorded counts as new focus.
            if (!focusTimeMap.containsKey(focusKey.second)) {
                return true
            }
            val oldTimestamp = focusTimeMap[focusKey.second]
            if (oldTimestamp != null && timestamp == oldTimestamp) {
                GCPLog.logMessage(tag, "needExplicit, same timestamp, remove focus.")
                MultiFocusStack.removeFocus(focusKey.first + "_" + focusKey.second)
            }
            return oldTimestamp == null || timestamp != oldTimestamp
        }
    }

    fun onSteadyStateCheck() {
        steadyStateDetector.onShow()
    }

    fun onHide() {
        isShowing = false
        steadyStateDetector.onHide()
    }

    fun pauseSteadyState() {
        steadyStateDetector.resetTrigger()
    }

    fun updateSteadyState(isNeedUpdate: Boolean) {
        steadyStateDetector.onPopupStateChange(isNeedUpdate)
    }

    fun setSteadyStateEnabled(enable: Boolean) {
        steadyStateDetector.setRefreshable(enable)
    }

    /**
     * Only notifies the detector; currentSceneWrapper is left unchanged here.
     */
    fun onFocusSceneChanged(sceneWrapper: SceneWrapper?) {
        if (sceneWrapper != currentSceneWrapper) {
            steadyStateDetector.onSceneSwitch(sceneWrapper)
        }
    }

    fun setFocusPaused(pause: Boolean) {
        steadyStateDetector.onSceneSlideStateChanged(pause)
    }

    /**
     * The touch time is set first so any home grab scheduled below measures its delay from now.
     * The stack entries of the scene now shown are removed. handleFocusGrabToHome runs before
     * currentSceneWrapper is replaced, so it still sees the outgoing scene.
     */
    fun updateHomeScene(sceneWrapper: SceneWrapper?) {
        lastTouchTime = SystemClock.elapsedRealtime()
        recordFocusKeys(sceneWrapper?.sceneData)
        if (sceneWrapper != null && !SceneUtils.isSameScene(sceneWrapper, currentSceneWrapper)) {
            handleFocusGrabToHome(sceneWrapper)
            currentSceneWrapper = sceneWrapper
        }
        steadyStateDetector.onSceneSwitch(sceneWrapper)
    }

    fun updateSteadyState() {
        steadyStateDetector.onTouch()
    }

    /**
     * A pending next grab is rescheduled with only its remaining interval. Example: with
     * focusIntervalTime 10 and 4000 ms since lastFocusGrabTime, the delay is 6000. A negative
     * result is clamped to 0 by Handler. In that branch lastFocusGrabTime is not restamped.
     */
    fun onShow() {
        isShowing = true
        if (ioHandler.hasMessages(MSG_NEXT_FOCUS_GRAB)) {
            ioHandler.removeMessages(MSG_NEXT_FOCUS_GRAB)
            val time = SystemClock.elapsedRealtime() - lastFocusGrabTime
            val delay =
                (RusFocusConfigCache.getFocusConfig("focusIntervalTime") ?: 0)
                    .toInt() * 1000L - time
            ioHandler.sendEmptyMessageDelayed(MSG_NEXT_FOCUS_GRAB, delay)
        } else if (MultiFocusStack.hasFocus()) {
            ioHandler.sendEmptyMessageDelayed(MSG_NEXT_FOCUS_GRAB, 0)
            lastFocusGrabTime = SystemClock.elapsedRealtime()
        }
        // A pending home grab is recomputed now, using the current isShowing and start time.
        if (ioHandler.hasMessages(MSG_FOCUS_GRAB_TO_HOME)) {
            sendFocusGrabToHome()
        }
        steadyStateDetector.onShow()
    }

    /**
     * Unlike reset, this leaves pending messages, currentSceneWrapper and focusTimeMap untouched.
     */
    fun resetTrigger() {
        GCPLog.logMessage(tag, "onStartLoadScene resetTrigger")
        homeSceneWrapper = null
        steadyStateDetector.cleanupTrigger()
    }

    fun reset() {
        // Pending messages are removed before the state they read is cleared.
        ioHandler.removeMessages(MSG_FOCUS_GRAB_TO_HOME)
        ioHandler.removeMessages(MSG_NEXT_FOCUS_GRAB)
        homeSceneWrapper = null
        currentSceneWrapper = null
        // The map is cleared under its lock, like every other access.
        synchronized(focusTimeMap) {
            focusTimeMap.clear()
        }
        steadyStateDetector.release()
    }

    /**
     * The start time of the outgoing scene is stamped first. The first matching case wins. With
     * stacked focus, the interval timer restarts. If the outgoing scene was home, home's wait is
     * rescheduled. If the incoming scene is not home and no home grab is pending, home's timer
     * restarts. Otherwise, for example when switching onto home, nothing is scheduled.
     */
    private fun handleFocusGrabToHome(sceneWrapper: SceneWrapper?) {
        currentSceneWrapper?.updateStartTime()
        when {
            MultiFocusStack.hasFocus() -> {
                GCPLog.logMessage(tag, "handleFocusGrabToHome, send next focus grab.")
                ioHandler.removeMessages(MSG_NEXT_FOCUS_GRAB)
                ioHandler.sendEmptyMessageDelayed(
                    MSG_NEXT_FOCUS_GRAB,
                    (RusFocusConfigCache.getFocusConfig("focusIntervalTime") ?: 0).toInt() * 1000L
                )
                lastFocusGrabTime = SystemClock.elapsedRealtime()
            }
            currentSceneWrapper == homeSceneWrapper -> {
                GCPLog.logMessage(tag, "handleFocusGrabToHome, current is home, send focus grab to home.")
                sendFocusGrabToHome()
            }
            sceneWrapper != homeSceneWrapper && !ioHandler.hasMessages(MSG_FOCUS_GRAB_TO_HOME) -> {
                GCPLog.logMessage(tag, "handleFocusGrabToHome, message is null, send send focus grab to home.")
                homeSceneWrapper?.updateStartTime()
                sendFocusGrabToHome()
            }
        }
    }

    private fun sendFocusGrabToHome(sceneData: SceneData? = null) {
        // The message is obtained before older ones are removed. Removal only affects queued
        // messages, so this new one survives.
        val msg = ioHandler.obtainMessage(
            MSG_FOCUS_GRAB_TO_HOME
        )
        ioHandler.removeMessages(MSG_FOCUS_GRAB_TO_HOME)
        // Any focus waiting on MultiFocusStack takes priority. Since the removal above already
        // ran, the home grab is cancelled outright.
        if (MultiFocusStack.hasFocus()) {
            GCPLog.logMessage(tag, "sendFocusGrabToHome, exist focus.")
            return
        }
        homeSceneWrapper?.also { home ->
            var delayTimeMy: Long = -home.startTime
            if (home.startTime == -1L) {
                home.updateStartTime()
                delayTimeMy = 0
            } else {
                delayTimeMy += SystemClock.elapsedRealtime()
            }
            if (delayTimeMy <= home.sceneData.focusTime && !DefaultServiceHelper.isReplaceDefaultScene(
                    sceneData
                )
            ) {
                val delayTime = home.sceneData.focusTime - delayTimeMy
                ioHandler.sendMessageDelayed(msg, delayTime)
                GCPLog.logMessage(
                    tag,
                    "sendFocusGrabToHome, send delay focus grab, " + "delayTime: $delayTime, home: ${home.sceneData}."
                )
            } else {
                // Past focusTime, or when the given scene replaces the default one, the grab still
                // waits for touch quiet. Example: focusDelayTime 3 gives 3000 ms. A touch 1000 ms
                // ago means a 2000 ms wait.
                val touchDelay = SystemClock.elapsedRealtime() - lastTouchTime
                val dispatchTime =
                    (RusFocusConfigCache.getFocusConfig("focusDelayTime") ?: 0)
                        .toInt() * 1000L
                if (touchDelay < dispatchTime) {
                    ioHandler.sendMessageDelayed(
                        msg, dispatchTime - touchDelay
                    )
                    GCPLog.logMessage(
                        tag,
                        "sendFocusGrabToHome, send delay focus grab, touchInterval: " + "$touchDelay, home: ${home.sceneData}."
                    )
                    return
                }
                GCPLog.logMessage(
                    tag,
                    "sendFocusGrabToHome, focus grab to home scene, isShowing: $isShowing, " + "home: ${home.sceneData}."
                )
                if (isShowing) {
                    val service = if (home.sceneData.groupCardUIData.childCards.isNotEmpty()) {
                        home.sceneData.groupCardUIData.childCards.first().serviceInfo
                    } else {
                        null
                    }
                    // The service part is "" when home has no child cards or its first service has
                    // no key.
                    val focus = Pair(home.sceneData.sceneId.toString(), service?.serviceKey() ?: "")
                    steadyStateDetector.triggerSteadyState(
                        home.sceneData, TriggerType.SWITCH_HOME, focus
                    )
                } else {
                    // When hidden, the map entries are cleared here, as the listener would do, and
                    // the callback is called directly without the trigger.
                    synchronized(focusTimeMap) {
                        home.sceneData.groupCardUIData.childCards.forEach { childCardInfo ->
                            childCardInfo.serviceInfo?.let { serviceInfo ->
                                serviceInfo.serviceKey()?.let { focusTimeMap.remove(it) }
                            }
                        }
                    }
                    callback.updateFocus(
                        home.sceneData, true, true
                    )
                }
            }
        }
    }

    /**
     * Removes entries, using the same "sceneId_serviceKey" form as the other removeFocus calls. A
     * null scene does nothing.
     */
    fun recordFocusKeys(sceneData: SceneData?) {
        sceneData?.groupCardUIData?.childCards?.forEach {
            it.serviceInfo?.serviceKey()?.let { service ->
                MultiFocusStack.removeFocus("${sceneData.sceneId.toString()}_$service")
            }
        }
    }

    fun onSceneListUpdated(sceneList: List<SceneData>) {
        // If any listed scene is the home scene, its pending home grab is cancelled and home is
        // forgotten. Every listed scene loses its stack entries.
        for (sceneData in sceneList) {
            if (homeSceneWrapper?.sceneData?.key == sceneData.key) {
                ioHandler.removeMessages(MSG_FOCUS_GRAB_TO_HOME)
                homeSceneWrapper = null
            }
            recordFocusKeys(sceneData)
        }
        steadyStateDetector.removeSceneTriggers(sceneList)
    }

    fun onServiceListUpdated(serviceList: List<String>) {
        steadyStateDetector.removeServiceTriggers(serviceList)
    }

    /**
     * The home scene counts as explicit without touching the map. For other scenes, a new or
     * changed updateTime is stored and returns true; an unchanged one removes the stack entry and
     * returns false.
     */
    private fun checkAndSaveExplicit(sceneData: SceneData): Boolean {
        if (!FeatureSwitch.isSupported(SDK_1_2_26)) {
            return false
        }
        if (homeSceneWrapper?.sceneData == sceneData) {
            return true
        }
        val focusKey = MultiFocusStack.peekFocus() ?: return false
        if (sceneData.sceneId.toString() != focusKey.first) {
            return false
        }
        val focusService = sceneData.groupCardUIData.childCards.find { res ->
            res.serviceInfo?.serviceKey() == focusKey.second
        } ?: run {
            GCPLog.logMessage(tag, "checkAndSaveExplicit, focusService is null.")
            return false
        }
        val timestamp = focusService.serviceInfo?.updateTime ?: run {
            GCPLog.logMessage(tag, "checkAndSaveExplicit, focusService updateTime is null.")
            return false
        }
        synchronized(focusTimeMap) {
            GCPLog.logMessage(
                tag,
                "checkAndSaveExplicit, focusTimeMap: $focusTimeMap, scene: ${sceneData.key}, focusService: ${focusKey.second}, timestamp: $timestamp."
            )
            if (!focusTimeMap.containsKey(focusKey.second)) {
                focusTimeMap[focusKey.second] = timestamp
                return true
            }
            val oldTimestamp = focusTimeMap[focusKey.second]
            if (oldTimestamp != null && timestamp == oldTimestamp) {
                GCPLog.logMessage(tag, "checkAndSaveExplicit, same timestamp, remove focus.")
                MultiFocusStack.removeFocus(focusKey.first + "_" + focusKey.second)
                return false
            } else {
                focusTimeMap[focusKey.second] = timestamp
                return true
            }
        }
    }

    /**
     * Acts only for a home scene whose wrapper differs from the stored one. The new wrapper's
     * sceneData is what sendFocusGrabToHome tests with isReplaceDefaultScene.
     */
    fun resetHomeSceneWrapper(sceneData: SceneData, sceneWrapper: SceneWrapper) {
        if (sceneData.isHome && homeSceneWrapper != sceneWrapper) {
            homeSceneWrapper = sceneWrapper
            if (currentSceneWrapper != homeSceneWrapper) {
                sendFocusGrabToHome(sceneWrapper.sceneData)
            }
        }
        GCPLog.logMessage(tag, "resetHomeSceneWrapper, sceneData:$sceneData, homeSceneWrapper:${homeSceneWrapper?.sceneData?.sceneId}")
    }

    companion object {
        /**
         * Only the what values tell the two messages apart on this private handler.
         */
        private const val MSG_FOCUS_GRAB_TO_HOME = 0x02
        private const val MSG_NEXT_FOCUS_GRAB = 0x0A
    }
}
