/*
 * Retries a failed update check on a single-thread scheduler. A failure schedules a task that runs
 * every retryTime seconds. On each run, if the device is online and attempts remain, it calls
 * checkUpdate(true), decrements the counter and cancels itself. When a failure arrives with no
 * attempts left, the counter is reset and a statistics event is recorded. attach must run before
 * any failure callback, because the task and the event dereference the context, device info and
 * statistics map with !!.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CustomRetryPolicy(retryNum: Int = 1, retryTime: Long = 30L) :
        IRetryPolicy {

    private var mContext: Context? = null

    private var mConfigCtrl: TangramConfigCtrl? = null

    private var mDeviceInfo: DeviceInfo? = null

    private var mNetState = false

    private var retryNum = retryNum
    private var retryTime = retryTime
    private var currTime = ""

    private val netDownStateErrorMsg = ""
    private val netConnectStateErrorMsg = ""

    private var mScheduledFuture: ScheduledFuture<*>? = null

    private var calculationNum = 0 //倒计时

    private var mStatisticsData: MutableMap<String, String>? = null

    private var mScheduleService: ScheduledExecutorService? = null

    init {
        // A non-positive retryNum becomes 1 and a non-positive retryTime becomes 30 seconds.
        if (this.retryNum <= 0) {
            this.retryNum = 1
        }

        if (this.retryTime <= 0L) {
            this.retryTime = 30L
        }

        // calculationNum holds the attempts left. It starts at retryNum and is restored to it by a
        // success, an offline run or an exhausted retry cycle.
        calculationNum = this.retryNum
        mScheduleService = Executors.newScheduledThreadPool(1)
    }

    private fun cancelFuture() {
        if (mScheduledFuture != null) {
            mConfigCtrl?.logger?.run {
                log("CustomPolicyTAG", "custom retry policy cancel Task")
            }
            val cancel: Boolean? = mScheduledFuture?.cancel(true)
            // The reference is cleared only when cancel reports success; a task that had already
            // finished keeps its reference.
            if (cancel != null && cancel) {
                mScheduledFuture = null
            }
        }
    }

    private fun recordCustomEvent() {
        mConfigCtrl?.recordCustomEvent(mContext!!, "10010", "10013",
                statisticsRetryState(
                        if (mNetState) -10 else -9
                        , "false"
                        , if (mNetState) netConnectStateErrorMsg else netDownStateErrorMsg)
        )
    }

    private fun retry(): ScheduledFuture<*> {
        // The initial delay and the period are both retryTime seconds, so with 30 the first
        // attempt comes 30 s after the failure.
        return mScheduleService!!.scheduleAtFixedRate({
            if (!mScheduleService!!.isShutdown) {
                mNetState = mDeviceInfo!!.isConnectNet()

                if (!Thread.currentThread().isInterrupted) {
                    if (mNetState && calculationNum > 0) {
                        retryExecute()
                    } else {
                        // Offline runs refill the counter, and the task keeps firing at its fixed
                        // rate until a connected run retries and cancels it.
                        calculationNum = retryNum
                    }
                } else {
                    mConfigCtrl?.logger?.log("CustomPolicyTAG", "custom retry policy exception")
                }
            }
        }, retryTime, retryTime, TimeUnit.SECONDS)
    }

    private fun retryCheckUpdate() {
        //开始重试
        if (calculationNum > 0) {
            //关闭之前的重试
            if (mScheduledFuture != null) cancelFuture()
            mScheduledFuture = retry()
        } else {
            //重置倒计时
            calculationNum = retryNum
            //统计上报
            recordCustomEvent()
        }
    }

    private fun retryExecute() {
        mConfigCtrl?.logger?.run {
            log("CustomPolicyTAG", "custom retry policy netState:$mNetState" + " start")
        }

        // Example with retryNum 2: a failure schedules a task, which sets the count to 1 and
        // checks. A second failure does the same and sets it to 0. A third failure resets the
        // count to 2 and records the event.
        calculationNum -= 1
        mConfigCtrl?.checkUpdate(true)
        // Cancelling right after the check makes each scheduled task make at most one attempt; the
        // next failure schedules a new task.
        cancelFuture()
    }

    private fun statisticsRetryState(state: Int, success: String, errorMessage: String): Map<String, String> {
        mConfigCtrl?.logger?.log("CustomPolicyTAG", "statisticsRetryState state: $state success $success errorMessage $errorMessage")

        mStatisticsData!!["time_stamp"] = System.currentTimeMillis().toString()
        mStatisticsData!!["step"] = state.toString()
        mStatisticsData!!["is_success"] = success
        mStatisticsData!!["error_message"] = errorMessage

        // The shared map is written in place and a copy is returned, so the event receives a
        // snapshot of its fields.
        return mStatisticsData!!.toMap()
    }

    override fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>) {
        mContext = context

        mConfigCtrl = cloudConfigCtrl

        mDeviceInfo = DeviceInfo(context)

        mStatisticsData = ConcurrentHashMap<String, String>()
        // net_type is captured once at attach and is not refreshed afterwards.
        mStatisticsData!!["net_type"] = DeviceInfo.getNetworkType(context)
        mStatisticsData!!["client_version"] = "unspecified"
    }

    /**
     * retryTime is in seconds and is converted to milliseconds here, so 30 becomes 30000.
     */
    override fun getRetryTime(): Long = retryTime * 1000

    override fun onCheckUpdateFailed(tag: String) {
        // A failure with the same tag as the previous one is ignored, so reporting one failure
        // again does not restart the schedule.
        if (currTime == tag) return
        currTime = tag
        retryCheckUpdate()
    }

    override fun onNetChanged() {
    }

    override fun onRetrySuccess() {
        calculationNum = retryNum
    }
}
