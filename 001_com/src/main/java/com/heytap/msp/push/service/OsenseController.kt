/*
 * Holds queued data items and passes them to a callback only when Osense reports low CPU pressure,
 * a low thermal level and no active scene, or after a timeout. All state changes run on the main
 * looper through one Handler. post() adds an item and schedules the after-boot message. That
 * message registers the Osense event callback, or marks Osense unavailable, and arms the timeout.
 * Each Osense event updates the shared cpu, thermal and scene fields. It then either processes the
 * queue at once, once all three event types have been seen, or retries after a short delay. When
 * the queue empties, the state is reset, the callback is unregistered and a service stop is
 * scheduled; a later post() cancels that stop.
 */
package com.heytap.msp.push.service

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.oplus.osense.OsenseResEventClient
import com.oplus.osense.eventinfo.EventConfig
import com.oplus.osense.eventinfo.OsenseConfig
import com.oplus.osense.eventinfo.OsenseEventCallback
import com.oplus.osense.eventinfo.OsenseEventResult
import com.oplus.ums.common.logger.LogUtils2 as LOGGER
import com.oplus.utrace.hlog.IHLogReporter
import kotlin.math.max

/**
 * maxDelayAfterBoot is compared with elapsedRealtime, so it is time since boot, not since the
 * post. CPU blocks only when its level is strictly above cpuLevelThreshold, while thermal blocks
 * at or above its threshold. With the defaults, CPU level 2 blocks and 1 passes; thermal level 4
 * blocks and 3 passes.
 */
internal class OsenseController(
    private val maxDelayAfterBoot: Long = MAX_DELAY_AFTER_BOOT_DEFAULT,
    private val delayTimeout: Long = DELAY_TIMEOUT_DEFAULT,
    private val cpuLevelThreshold: Int = CPU_LEVEL_THRESHOLD_DEFAULT,
    private val thermalLevelThreshold: Int = THERMAL_LEVEL_THRESHOLD_DEFAULT,
) {
    /**
     * These hooks run on the main-looper handler. process gets items that passed checkCondition,
     * and timeout gets items that waited at least delayTimeout. stopService is called only if the
     * queue is still empty when the delayed stop message fires.
     */
    interface Callback {
        fun process(data: Any)
        fun timeout(data: Any)

        fun stopService()
    }

    companion object {
        private const val TAG = "HLog.OsenseController"
        const val SECOND = 1_000L
        const val MINUTE = 60 * SECOND

        // 参数默认值
        private val MAX_DELAY_AFTER_BOOT_DEFAULT = 5 * MINUTE
        /**
         * With MINUTE = 60_000 ms, this is 1_800_000 ms. It is used both as the delay before the
         * timeout message and as the minimum age an item needs before it times out.
         */
        private val DELAY_TIMEOUT_DEFAULT = 30 * MINUTE
        private const val CPU_LEVEL_THRESHOLD_DEFAULT = 1
        private const val THERMAL_LEVEL_THRESHOLD_DEFAULT = 4

        // 消息ID
        private const val MSG_AFTER_BOOT = 1
        private const val MSG_TIMEOUT = 2
        private const val MSG_DELAY_PROCESS = 3
        private const val MSG_STOP_SERVICE = 4

        // 场景/事件状态默认值
        private const val SCENE_STATE_NONE = ""
        private const val CPU_LEVEL_DEFAULT = 0
        private const val THERMAL_LEVEL_DEFAULT = 0

        // 场景类型列表
        private val KEY_SCENES = arrayOf("Camera", "Game", "QuickBoot")

        /** 未收齐所有事件时，延迟多长时间再处理 */
        private const val DELAY_PROCESS = 5 * SECOND

        /**
         * Equals the number of distinct event types (101, 103, 110) added to eventHits. Once all
         * three have been seen, processing is attempted at once instead of after DELAY_PROCESS.
         */
        private const val EVENT_COUNT: Int = 3 /* 都收到过一次回调 */
    }

    /**
     * postTime is elapsedRealtime at enqueue time, and onMsgTimeout compares it with delayTimeout.
     * conditionCheck starts true and is cleared after the first "delayed" report, so each item
     * reports a delay at most once.
     */
    data class PendingData(
        val postTime: Long,
        val data: Any,
        val reporter: IHLogReporter?,
        var conditionCheck: Boolean = true,
    )

    var callback: Callback? = null
    /**
     * post(), the Osense callback and every message all run on this main-looper handler, so
     * pendingData and the condition fields change in handler callbacks.
     */
    internal val handler: Handler by lazy { Handler(Looper.getMainLooper(), HandlerCallback(this)) }
    private val pendingData = arrayListOf<PendingData>()
    /**
     * Becomes null if creating the callback throws. registerOsense then returns false, which marks
     * Osense unavailable.
     */
    private val osenseEventCallback by lazy {
        runCatching {
            // 回调转到 handler 线程处理
            object : OsenseEventCallback() {
                override fun onEventStateChanged(result: OsenseEventResult) {
                    handler.post { onEventSceneChangedInThread(result) }
                }
            }
        }.onFailure {
            LOGGER.w(TAG, "init OsenseEventCallback exception=$it")
        }.getOrNull()
    }
    /**
     * Set to false when registration fails, and nothing here sets it back to true. While it is
     * false, checkCondition lets every item pass.
     */
    private var osenseAvailable = true
    private var osenseRegistered = false

    // 是否需要触发事件回调完成标记
    private val eventHits = mutableSetOf<Int>()

    // 条件相关
    private var cpuLevel = CPU_LEVEL_DEFAULT
    private var thermalLevel = THERMAL_LEVEL_DEFAULT
    private var sceneState = SCENE_STATE_NONE
    private val currentElapse get() = SystemClock.elapsedRealtime()

    // 获取启动后需要等待的时间
    private val afterBootDelay get() = max(maxDelayAfterBoot - currentElapse, 0L)


    // 开机延迟到期后调用
    internal fun onMsgAfterBoot(msg: Message) {
        LOGGER.i(
            TAG,
            "onMsgAfterBoot() osenseAvailable=$osenseAvailable osenseRegistered=$osenseRegistered",
        )
        if (!osenseRegistered && osenseAvailable) { // 注册过就不再注册，不可用就不能注册
            if (registerOsense()) {
                osenseRegistered = true
            } else {
                osenseAvailable = false
            }
        }
        pendingData.mapNotNull {
            it.reporter
        }.forEach {
            it.setExtras(
                "osense_registered" to osenseRegistered,
                "osense_available" to osenseAvailable,
                "cpu_level" to cpuLevel,
                "scene_state" to sceneState,
                "thermal_level" to thermalLevel,
            )
        }
        if (osenseAvailable) {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, delayTimeout)
        } else {
            tryProcessPendingData()
        }
    }

    // ------------------------ 数据处理 ------------------------ //
    internal fun onMsgTimeout(msg: Message) {
        LOGGER.i(TAG, "onMsgTimeout() pendingData.size=${pendingData.size}")
        processPendingDataIfCondition()
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        pendingData.iterator().run {
            val time = currentElapse
            while (hasNext()) {
                val item = next()
                val elapsed = time - item.postTime
                if (elapsed >= delayTimeout) {
                    item.reporter?.report(
                        code = IHLogReporter.Codes.OsenseSdk_110004_timeout,
                        msg = "elapsed=$elapsed delayTimeout=$delayTimeout",
                    )
                    callback?.timeout(item.data)
                    remove()
                }
            }
        }
        resetIfNoPendingData()
    }

    // 延迟处理
    internal fun onMsgDelayProcess(msg: Message) {
        tryProcessPendingData()
    }

    // 延迟结束服务
    internal fun onStopService(msg: Message) {
        LOGGER.d(TAG, "onStopService $msg")
        // A post() after the stop was scheduled has already removed this message. This check also
        // covers items queued before it fires.
        if (pendingData.isEmpty()) {
            callback?.stopService()
        }
    }

    fun delayStopService() {
        handler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, 60_000)
    }

    /**
     * The stop cancel runs on the caller's thread at once, while the enqueue runs later on the
     * handler. Each post replaces the after-boot message, so it fires at the boot deadline or, if
     * that has passed, right away.
     */
    fun post(data: Any, reporter: IHLogReporter? = null) {
        handler.removeMessages(MSG_STOP_SERVICE)
        handler.post {
            pendingData += PendingData(currentElapse, data, reporter)
            handler.removeMessages(MSG_AFTER_BOOT)
            val afterBootDelay = afterBootDelay
            val msg = if (afterBootDelay > 0) {
                StringBuilder().also { sb ->
                    val m = afterBootDelay / MINUTE // 分钟部分
                    // Example: an afterBootDelay of 125_000 ms gives m = 2 and s = 5, so the
                    // message is "afterBootDelay=2m5s".
                    val s = (afterBootDelay % MINUTE) / SECOND // 秒部分
                    sb.append("afterBootDelay=")
                    sb.append("${m}m")
                    sb.append("${s}s")
                }.toString().let {
                    LOGGER.i(TAG, "post() $it")
                    handler.sendEmptyMessageDelayed(MSG_AFTER_BOOT, afterBootDelay)
                    it
                }
            } else {
                handler.sendEmptyMessage(MSG_AFTER_BOOT)
                "afterBootDelay=0"
            }
            reporter?.report(
                code = IHLogReporter.Codes.OsenseSdk_110001_enqueue,
                msg = msg,
            )
        }
    }

    /**
     * The check is all-or-nothing. If it passes, every queued item is reported as passed and given
     * to process in enqueue order, then the queue is cleared. If it fails, every item is kept.
     */
    private fun processPendingDataIfCondition() {
        if (checkCondition()) {
            LOGGER.i(
                TAG,
                """
                processPendingDataIfCondition() process all pendingData(size=${pendingData.size})
                """.trimIndent(),
            )
            pendingData.forEach {
                it.reporter?.report(
                    code = IHLogReporter.Codes.OsenseSdk_110000_pass,
                )
                callback?.process(it.data)
            }
            pendingData.clear()
        } else {
            pendingData.mapNotNull {
                // Only items that have a reporter and have not yet reported a delay are picked.
                // This is why the !! below cannot see null.
                if (it.reporter != null && it.conditionCheck) it else null
            }.forEach {
                it.reporter!!.report(
                    code = IHLogReporter.Codes.OsenseSdk_110003_delayed,
                )
                it.conditionCheck = false
            }
        }
    }

    /**
     * Used after a message or event that may complete the batch, so a drained queue always leads
     * to cleanup and the delayed stop.
     */
    private fun tryProcessPendingData() {
        processPendingDataIfCondition()
        resetIfNoPendingData()
    }

    private fun resetIfNoPendingData() {
        LOGGER.i(TAG, "resetIfNoPendingData() pendingData.size=${pendingData.size}")
        // 检查卸载 sense
        if (pendingData.isEmpty()) {
            if (osenseRegistered) {
                unregisterOsense()
                osenseRegistered = false
            }
            handler.removeMessages(MSG_TIMEOUT)
            cpuLevel = CPU_LEVEL_DEFAULT
            thermalLevel = THERMAL_LEVEL_DEFAULT
            sceneState = SCENE_STATE_NONE
            eventHits.clear()

            delayStopService()
        }
    }

    // --------------------- 条件判断 -------------------------------- //
    private fun checkCondition(): Boolean {
        val available = osenseAvailable
        if (!available) {
            LOGGER.i(TAG, "checkCondition() osenseAvailable=$available")
            return true
        }
        var cpuLevel: Int
        if ((this.cpuLevel.also { cpuLevel = it }) > cpuLevelThreshold) {
            LOGGER.i(TAG, "checkCondition() cpuLevel=$cpuLevel")
            return false
        }

        var thermalLevel: Int
        if ((this.thermalLevel.also { thermalLevel = it }) >= thermalLevelThreshold) {
            LOGGER.i(TAG, "checkCondition() thermalLevel=$thermalLevel")
            return false
        }
        if (sceneState.isNotBlank()) {
            LOGGER.i(TAG, "checkCondition() sceneState=$sceneState")
            return false
        }
        return true
    }

    // ----------------------------- OSense回调 ----------------------------- //
    private fun registerOsense(): Boolean {
        LOGGER.i(TAG, "registerOsense()")
        return runCatching {
            osenseEventCallback ?: return@runCatching false
            // 监控事件
            val args = Bundle().apply {
                putBoolean("firstNotifyFlag", true)
            }
            val set = hashSetOf(
                OsenseConfig(103, args), // CPU 压力事件
                OsenseConfig(110, args), // 温度等级变化事件
                OsenseConfig(101, args), // 场景状态
            )
            val config = EventConfig()
            config.setOsenseConfigSet(set)
            // 注册回调
            OsenseResEventClient.getInstance().registerEventCallback(osenseEventCallback, config)
            true
        }.also {
            it.exceptionOrNull()?.let { t ->
                LOGGER.w(TAG, "registerOsense() exception=$t", t)
            }

        }.getOrDefault(false)
    }

    private fun unregisterOsense() {
        LOGGER.i(TAG, "unregisterOsense()")
        runCatching {
            // 取消注册
            if (osenseEventCallback != null) {
                OsenseResEventClient.getInstance().unregisterEventCallback(osenseEventCallback)
            }
        }.onFailure {
            LOGGER.w(TAG, "unregisterOsense() exception=$it")
        }
    }

    /**
     * Runs on the handler. Each known event type updates its field, records its id in eventHits
     * and stamps queued reporters. For type 101, a state of 0 stores the scene name, which blocks
     * processing; any other state clears it. Exceptions are only logged, so the scheduling below
     * still runs.
     */
    internal fun onEventSceneChangedInThread(result: OsenseEventResult) {
        runCatching {
            val state = result.eventStateType
            val extra = result.extraData
            val reporterList: List<IHLogReporter> = pendingData.mapNotNull { it.reporter }
            when (result.eventType) {
                /**
                 * 场景状态事件
                 */
                101 -> {
                    eventHits += result.eventType
                    val sceneType = extra.getString("scene", SCENE_STATE_NONE)
                    LOGGER.i(
                        TAG,
                        "onEventSceneChangedInThread(EVENT_SCENE_STATE) state=$state scene=$sceneType extraData=$extra",
                    )
                    sceneState = if (state == 0) sceneType else ""
                    // 记录数据
                    reporterList.forEach {
                        it.setExtras("scene_state" to sceneState)
                    }
                }

                /**
                 * CPU 压力事件，设置 cpu 压力
                 */
                103 -> {
                    eventHits += result.eventType
                    val cpuLevel = extra.getInt("level", CPU_LEVEL_DEFAULT)
                    val cpuLoad = extra.getInt("cpuLoad", 0)
                    LOGGER.i(
                        TAG,
                        "onEventSceneChangedInThread(EVENT_RES_PRESSURE_CPU) level=$cpuLevel cpuLoad=$cpuLoad extraData=$extra",
                    )
                    this.cpuLevel = cpuLevel
                    // 记录数据
                    reporterList.forEach {
                        it.setExtras("cpu_level" to this.cpuLevel)
                    }
                }

                /**
                 * thermal 状态，设置温度等级
                 */
                110 -> {
                    eventHits += result.eventType
                    val temperature = extra.getInt("currentTemperature", 0)
                    val thermalLevel = extra.getInt("curOsenseThermalLevel", 0)
                    LOGGER.i(
                        TAG,
                        "onEventSceneChangedInThread(EVENT_RES_PRESSURE_THERMAL_LEVEL) level=$thermalLevel temperature=$temperature extraData=$extra",
                    )
                    this.thermalLevel = thermalLevel
                    // 记录数据
                    reporterList.forEach {
                        it.setExtras("thermal_level" to this.thermalLevel)
                    }
                }

                else -> {}
            }
        }.run {
            exceptionOrNull()?.let {
                LOGGER.w(TAG, "onEventSceneChangedInThread() exception=$it", it)
            }
        }
        LOGGER.d(TAG, "onEventSceneChangedInThread() eventHits=$eventHits")
        // Removing the pending retry first means a burst of events leaves only one delayed
        // attempt, DELAY_PROCESS after the latest event, until all three types have arrived.
        handler.removeMessages(MSG_DELAY_PROCESS)
        if (eventHits.size < EVENT_COUNT) {
            handler.sendEmptyMessageDelayed(MSG_DELAY_PROCESS, DELAY_PROCESS)
        } else {
            // 收到了所有事件，直接触发处理
            tryProcessPendingData()
        }
    }

    /**
     * Sends each message id to its controller method and returns true for every message; unknown
     * ids are consumed and ignored.
     */
    private class HandlerCallback(private val controller: OsenseController) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_AFTER_BOOT -> {
                    controller.onMsgAfterBoot(msg)
                }

                MSG_TIMEOUT -> {
                    controller.onMsgTimeout(msg)
                }

                MSG_DELAY_PROCESS -> {
                    controller.onMsgDelayProcess(msg)
                }

                MSG_STOP_SERVICE -> {
                    controller.onStopService(msg)
                }
            }
            return true
        }
    }

}
