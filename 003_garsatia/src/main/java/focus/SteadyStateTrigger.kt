/*
 * Queues one trigger event per scene and reports it to the listener only once the screen has
 * stayed stable for that event's delay. triggerSteadyState adds or replaces entries in an
 * insertion-ordered map guarded by cacheLock. The touch, popup, slide, scene-switch and
 * refreshable callbacks update flags and reschedule a single message with what 0 on a dedicated
 * handler thread. When that message runs, the handler drops events older than five minutes, picks
 * one entry and rechecks stability with checkTrigger. It then removes the entry, schedules the
 * next check and calls onSteadyStateTriggered outside the lock.
 */
package focus

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import app.searchbar.SceneWrapper
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.serviceKey

/**
 * The listener gets onSteadyStateTriggered for each stable event, and resetFocusGrabToHome when
 * pending home events give way to other events.
 */
class SteadyStateTrigger(private val steadyStateTriggerListener: StateListener) {

    /**
     * Each type has its own delay in getDelayTime; SWITCH_HOME events rank below the other three
     * when an entry is chosen and when the cache is full.
     */
    enum class TriggerType {
        FOCUS_GRAB,
        EXPLICIT_SHOW,
        SWIPE_CARD,
        SWITCH_HOME,
    }

    // 当前场景是否处于侧滑中
    @Volatile
    private var sliding: Boolean = false

    // 是否有弹窗
    @Volatile
    private var popup: Boolean = false

    // 是否处于显示状态
    @Volatile
    private var showing: Boolean = false

    // 最后一次触屏时间
    @Volatile
    private var lastTouchTime: Long = 0

    // 当前场景
    @Volatile
    private var currentScene: SceneWrapper? = null

    // 是否允许触发
    @Volatile
    private var refreshable: Boolean = true

    // 缓存触发事件 <scene, <triggerType, 触发时间>>
    private val cacheMap = LinkedHashMap<SceneData, Pair<TriggerType, Long>>()
    /**
     * Guards cacheMap and the flag updates. Iteration follows insertion order, so first() is the
     * oldest entry, except where updateCache keeps a replaced entry's slot.
     */
    private val cacheLock = Any()

    // 消息处理
    private val handlerThread = HandlerThread("SteadyStateTriggerThread").apply { start() }
    /**
     * Created on first access; if the thread's looper is null, the handler uses the main looper
     * and checks run on the main thread.
     */
    private val handlerLazy: Lazy<Handler> = lazy {
        val looper = if (handlerThread.looper != null) handlerThread.looper else Looper.getMainLooper()
        object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                // This class only ever sends what 0.
                if (msg.what != 0) return

                // Selection and removal happen under cacheLock, and the listener is called after
                // the block, without the lock held. An early return here schedules no further
                // check, except the retry checkTrigger may post itself.
                val (scene, type) = synchronized(cacheLock) {
                    // 消息刷新时，先检测一遍缓存数据
                    cleanupTrigger()

                    if (cacheMap.isEmpty()) {
                        GCPLog.debug(TAG, "handleMessage, cacheMap is empty.")
                        return
                    }

                    // The oldest non-home entry wins; the oldest entry overall is taken only when
                    // every entry is SWITCH_HOME.
                    val targetEntry = cacheMap.entries.find {
                        // 优先获取非 SWITCH_HOME 事件
                        it.value.first != TriggerType.SWITCH_HOME
                    } ?: cacheMap.entries.first()

                    val scene = targetEntry.key
                    val triggerType = targetEntry.value.first

                    // 最后一次稳态检查
                    if (!checkTriggerType(triggerType)) {
                        GCPLog.debug(TAG, "handleMessage, The trigger did not meet the conditions.")
                        return
                    }

                    // 检测是否存在其它聚焦事件，存在则重置焦点抓取
                    val switchHomeEntries = cacheMap.filterValues { it.first == TriggerType.SWITCH_HOME }
                    // A size mismatch means a non-home event is pending, so the listener resets
                    // the home focus grab and every SWITCH_HOME entry is dropped. The chosen scene
                    // is non-home in this case, because find only falls back when all entries are
                    // home.
                    if (switchHomeEntries.size != cacheMap.size) {
                        GCPLog.debug(TAG, "handleMessage, exist other focus grab events, should reset focus grab to home.")
                        steadyStateTriggerListener.resetFocusGrabToHome()
                        // 移除所有 SWITCH_HOME 事件
                        switchHomeEntries.forEach {
                            cacheMap.remove(it.key)
                        }
                    }

                    // 移除已稳态的场景事件
                    cacheMap.remove(scene)

                    Pair(scene, triggerType)
                }

                // Remaining entries are then handled one per message, each scheduled after
                // DELAY_TIME_FOCUS_GRAB whatever the next entry's type.
                handler.run {
                    // 发送下一次稳态检查消息
                    removeMessages(0)
                    sendEmptyMessageDelayed(0, DELAY_TIME_FOCUS_GRAB)
                }

                steadyStateTriggerListener.onSteadyStateTriggered(scene, type)
            }
        }
    }

    /**
     * 检查是否满足触发条件
     */
    private fun checkTrigger(checkTime: Long): Boolean {
        // 未显示时不做稳态检查
        if (!showing) {
            // While hidden the check passes at once, so events fire without waiting on exposure or
            // touch.
            GCPLog.debug(TAG, "checkTrigger, isShowing=$showing")
            return true
        }
        // 检查是否允许刷新、是否在侧滑、当前场景是否有弹窗
        if (!refreshable || sliding || (null != currentScene && popup)) {
            // A blocked check returns false without scheduling a retry; the entry stays cached
            // until setRefreshable(true), a popup closing or a slide ending schedules a new check.
            GCPLog.debug(TAG, "checkTrigger, refreshable=$refreshable, sliding=$sliding, popup=$popup")
            return false
        }

        // With no current scene the exposure defaults to checkTime and this test passes. Otherwise
        // a shortfall schedules a retry: exposure 400 with check 1000 retries in 600 ms.
        val currentExposureTime = currentScene?.exposureTime ?: checkTime
        if (currentExposureTime < checkTime) {
            GCPLog.debug(TAG, "checkTrigger, currentExposureTime=$currentExposureTime < $checkTime")
            handler.run {
                removeMessages(0)
                sendEmptyMessageDelayed(0, checkTime - currentExposureTime)
            }
            return false
        }

        // A lastTouchTime of 0 makes the interval the whole uptime, so the test passes; a touch
        // 300 ms ago with check 1000 retries in 700 ms.
        val lastTouchInterval: Long = SystemClock.elapsedRealtime() - lastTouchTime
        if (lastTouchInterval < checkTime) {
            GCPLog.debug(TAG, "checkTrigger, lastTouchInterval=$lastTouchInterval < $checkTime")
            handler.run {
                removeMessages(0)
                sendEmptyMessageDelayed(0, checkTime - lastTouchInterval)
            }
            return false
        }
        return true
    }

    /**
     * 根据触发类型检查是否满足触发条件
     */
    private fun checkTriggerType(triggerType: TriggerType) : Boolean {
        // Every branch runs checkTrigger with that type's delay, so types differ only in how long
        // they must stay stable.
        return when (triggerType) {
            TriggerType.FOCUS_GRAB -> {
                checkTrigger(getDelayTime(triggerType))
            }
            TriggerType.EXPLICIT_SHOW -> {
                checkTrigger(getDelayTime(triggerType))
            }
            TriggerType.SWIPE_CARD -> {
                checkTrigger(getDelayTime(triggerType))
            }
            TriggerType.SWITCH_HOME -> {
                checkTrigger(getDelayTime(triggerType))
            }
        }
    }

    /**
     * 根据触发类型获取延迟时间
     */
    private fun getDelayTime(triggerType: TriggerType): Long {
        return when (triggerType) {
            TriggerType.FOCUS_GRAB -> {
                DELAY_TIME_FOCUS_GRAB
            }
            TriggerType.EXPLICIT_SHOW -> {
                DELAY_TIME_EXPLICIT_SHOW
            }
            TriggerType.SWIPE_CARD -> {
                DELAY_TIME_SWIPE_CARD
            }
            TriggerType.SWITCH_HOME -> {
                DELAY_TIME_SWITCH_HOME
            }
        }
    }

    private val handler: Handler get() = handlerLazy.value

    /**
     * 缓存数据
     */
    private fun updateCache(data: SceneData, entry: Map.Entry<SceneData, Pair<TriggerType, Long>>?, triggerType: TriggerType) {
        // Replaces the matched entry in place so its queue position is kept while key, type and
        // timestamp change; any other entry with an equal key is dropped.
        if (entry != null) {
            // The position is that of the entry triggerSteadyState found. With [A, B, C], entry B
            // and data D, the map becomes [A, D, C]; if data equals C, it becomes [A, C], with C
            // in B's old slot.
            val position = cacheMap.entries.indexOf(entry)
            val newMap = LinkedHashMap<SceneData, Pair<TriggerType, Long>>()
            cacheMap.entries
                .forEachIndexed { index, mutableEntry ->
                    if (position == index) newMap[data] = Pair(triggerType, SystemClock.elapsedRealtime()) else if (mutableEntry.key != data) newMap[mutableEntry.key] = mutableEntry.value
                }
            cacheMap.run {
                clear()
                putAll(newMap)
            }
        } else {
            // A new key is appended at the end; an existing key keeps its slot but gets the new
            // type and time.
            cacheMap[data] = Pair(triggerType, SystemClock.elapsedRealtime())
        }
    }

    /**
     * 更新缓存后，需要获取最早的数据进行延迟消息发送
     */
    private fun sendDelayMessage() {
        // Callers hold cacheLock. The delay comes from the oldest entry's type and replaces any
        // pending check, so each touch or state change pushes the next check a full delay away.
        if (cacheMap.isNotEmpty()) {
            val type = cacheMap.entries.first().value.first
            val delayTime = getDelayTime(type)
            handler.run {
                removeMessages(0)
                sendEmptyMessageDelayed(0, delayTime)
            }
            GCPLog.debug(TAG, "sendDelayMessage, cacheMap: $cacheMap, type: $type, delayTime: $delayTime")
        } else {
            GCPLog.debug(TAG, "sendDelayMessage, cacheMap: $cacheMap, hasMessage: ${handler.hasMessages(0)}")
        }
    }

    /**
     * 直接发送消息
     */
    private fun sendMessage() {
        GCPLog.debug(TAG, "sendMessage, cacheMap: $cacheMap, hasMessage: ${handler.hasMessages(0)}")

        // Unlike sendDelayMessage, this keeps any pending check and posts an immediate one only
        // when none is queued.
        if (cacheMap.isNotEmpty() && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0)
        }
    }

    /**
     * 超过5分钟时间未达成稳态的触发事件，则清理缓存数据
     */
    fun cleanupTrigger() {
        synchronized(cacheLock) {
            // Entries stamped more than 300000 ms ago are dropped. The loop walks the filtered
            // copy, so cacheMap is not changed while it is being traversed.
            val currentTablePosition = SystemClock.elapsedRealtime()
            cacheMap
                .filterValues {
                    currentTablePosition - it.second > 5 * 60 * 1000
                }
                .run {
                    entries.forEach {
                        cacheMap.remove(it.key)
                    }
                }
            GCPLog.info(TAG, "cleanupTrigger, cacheMap: $cacheMap")

            if (cacheMap.isEmpty()) {
                // With nothing left, any pending check is cancelled.
                handler.removeMessages(0)
            }
        }
    }

    fun onHide() {
        synchronized(cacheLock) {
            // Only the flag changes; no check is scheduled or cancelled, and pending entries stay
            // cached.
            showing = false
        }
    }

    /**
     * 设置是否有弹窗的状态
     */
    fun onPopupStateChange(popup: Boolean) {
        GCPLog.debug(TAG, "onPopupStateChange, popup: $popup")

        synchronized(cacheLock) {
            // Clearing lastTouchTime lets the touch test in checkTrigger pass unless a new touch
            // arrives.
            this.popup = popup
            // 重置最后一次触屏时间
            lastTouchTime = 0
            if (!popup) {
                // 弹窗结束，进行稳态检查
                sendDelayMessage()
            }
        }
    }

    /**
     * 设置场景侧滑状态
     */
    fun onSceneSlideStateChanged(sliding: Boolean) {
        GCPLog.debug(TAG, "onSceneSlideStateChanged, sliding: $sliding")
        synchronized(cacheLock) {
            this.sliding = sliding
            if (!sliding) {
                // 侧滑结束，进行稳态检查
                sendDelayMessage()
            }
        }
    }

    /**
     * 侧滑到某个场景，移除cacheMap中 scene 事件
     */
    fun onSceneSwitch(newScene: SceneWrapper?) {
        GCPLog.debug(TAG, "onSceneSwitch, newScene: ${newScene?.sceneData?.key}")

        synchronized(cacheLock) {
            // The scene now on screen loses its pending event. A null scene only clears
            // currentScene, which also turns off the popup test in checkTrigger.
            this.currentScene = newScene
            if (null != currentScene) {
                // 删除当前滑动到的场景对应的事件
                currentScene?.sceneData?.let { cacheMap.remove(it) }
            }
            // 切换后重置延迟消息
            sendDelayMessage()
        }
    }

    /**
     * 在触屏时更新触屏时间
     */
    fun onTouch() {
        synchronized(cacheLock) {
            // A touch always restarts the full delay, so a check fires only after touching stops.
            lastTouchTime = SystemClock.elapsedRealtime()
            // 触屏重置延迟消息
            sendDelayMessage()
        }
    }

    fun onShow() {
        synchronized(cacheLock) {
            showing = true
        }
    }

    /**
     * 清除缓存并结束消息线程
     */
    fun release() {
        synchronized(cacheLock) {
            cacheMap.clear()
            this.currentScene = null
            // This forces the handler to be created if it never was; quitSafely then stops the
            // thread, and later messages are not handled.
            handler.removeMessages(0)
            handlerThread.quitSafely()
        }
    }

    /**
     * 移除指定场景的触发事件
     */
    fun removeSceneTriggers(sceneList: List<SceneData>) {
        synchronized(cacheLock) {
            sceneList.forEach {
                cacheMap.remove(it)
            }
            GCPLog.info(
                TAG,
                "removeTrigger, cacheMap: $cacheMap, remove scene: $sceneList"
            )
        }
    }

    /**
     * 删除服务（不管是否还在屏幕中的卡片服务都要在map中删除对应的消息）
     */
    fun removeServiceTriggers(serviceInstanceIdList: List<String>) {
        synchronized(cacheLock) {
            serviceInstanceIdList.forEach { instanceId ->
                // 查询仍缓存 map 中的服务
                cacheMap
                    .entries
                    .find {
                        // For each id, only the first entry whose child cards carry that service
                        // key is removed; other scenes subscribing to it stay.
                        val subscribeServiceList = it.key.groupCardUIData.childCards
                            .map { table ->
                                table.serviceInfo?.serviceKey()
                            }.filterNotNull()
                        subscribeServiceList.contains(instanceId)
                    }
                    ?.run {
                        cacheMap.remove(key)
                    }
            }
            GCPLog.info(
                TAG,
                "removeTrigger, cacheMap: $cacheMap, remove service: $serviceInstanceIdList"
            )
        }
    }

    /**
     * 重置触发缓存
     */
    fun resetTrigger() {
        // The pending check is removed outside cacheLock, unlike in the other methods, and the
        // cache is cleared afterwards under the lock.
        handler.removeMessages(0)
        synchronized(cacheLock) {
            GCPLog.info(
                TAG,
                "resetTrigger."
            )
            cacheMap.clear()
        }
    }

    /**
     * 设置加载稳态状态
     */
    fun setRefreshable(refreshable: Boolean) {
        synchronized(cacheLock) {
            this.refreshable = refreshable
            // Re-enabling posts an immediate check only when none is queued.
            if (refreshable) {
                // 直接执行稳态检查
                sendMessage()
            }
        }
    }

    /**
     * 缓存触发事件并发送稳态检查消息
     */
    fun triggerSteadyState(
        scene: SceneData,
        triggerType: TriggerType,
        focusKey: Pair<String, String>? = MultiFocusStack.peekFocus()
    ) {
        GCPLog.info(
            TAG,
            "triggerSteadyState, focusKey: $focusKey, scene: ${scene}, type: $triggerType"
        )

        // Events are ignored while no focus exists. The pair's second part is the service key
        // matched against each scene's child cards below.
        if (null == focusKey) return

        synchronized(cacheLock) {
            // 判断当前场景是否属于触发场景
            if (cacheMap.size == 0 && currentScene?.sceneData == scene) {
                // The event is dropped only when nothing is pending and the scene is already
                // current; with other events pending it is still cached.
                GCPLog.info(TAG, "triggerSteadyState, currentScene is trigger scene.")
                return
            }
            // 切回首页时，若该场景已存在其它类型的事件，则不处理
            if (triggerType == TriggerType.SWITCH_HOME && cacheMap.containsKey(scene)) {
                // A home event never overwrites a pending non-home event for the same scene; a
                // repeated home event passes and refreshes its time.
                if (cacheMap.get(scene)?.first != triggerType) {
                    GCPLog.info(
                        TAG,
                        "triggerSteadyState, has home scene focus grab event."
                    )
                    return
                }
            }
            val focusGrabMap = cacheMap.filterValues { it.first != TriggerType.SWITCH_HOME }
            // 查找订阅了当前焦点服务的缓存事件
            val focusGrabEntry = cacheMap.entries.find { entry ->
                val subscribeServiceList = entry.key.groupCardUIData.childCards
                    .map { table ->
                        table.serviceInfo?.serviceKey()
                    }.filterNotNull()
                // The entry found here, whatever its scene, is replaced by this event in
                // updateCache, so one pending event per focused service is kept.
                subscribeServiceList.contains(focusKey.second)
            }

            // 最大订阅数
            if (triggerType != TriggerType.SWITCH_HOME && !cacheMap.containsKey(scene) && focusGrabEntry == null && focusGrabMap.size >= 2) {
                val lastKey = focusGrabMap.entries.last().key
                GCPLog.info(
                    GCPLog.let { TAG },
                    "triggerSteadyState, focus grab is over max num, remove $lastKey"
                )
                cacheMap.remove(lastKey)
            }
            updateCache(scene, focusGrabEntry, triggerType)
            // sendMessage keeps any check already queued, so a pending delay is not restarted by a
            // new trigger.
            sendMessage()
        }
    }

    /**
     * Delays are in milliseconds, the unit of SystemClock.elapsedRealtime and
     * sendEmptyMessageDelayed.
     */
    companion object {
        private const val TAG = "SteadyStateTrigger"
        private const val DELAY_TIME_FOCUS_GRAB = 1000L
        private const val DELAY_TIME_EXPLICIT_SHOW = 1000L
        private const val DELAY_TIME_SWIPE_CARD = 1000L
        private const val DELAY_TIME_SWITCH_HOME = 1000L
    }
}
