/*
 * Tracks service decision updates for one entrance type and reports each round as
 * garsatia_service_decision_update. reportEvent opens a round. With an app context it first
 * reports any pending steps, or calls onStart when none are pending. It then writes the trigger
 * mode and entrance fields and process 1300. Steps are recorded under process 1300 through
 * addStep, with set codes offset by each calling method. unregisterCallback, onTimeout and
 * reportServiceTrack end a round by reporting and clearing processList.
 */
package app.track2

import android.content.Context
import com.oplus.seedling.common.CommonUtils
import com.oplus.seedling.common.log.SDPLog
import seedling.EntranceTypeUtil

class ServiceTrackEvent (private val entranceType: Int) : BaseTrackEvent() {
    init {
        setTag("entranceType:$entranceType")
    }


    private fun reportEvent(triggerMode: String) {
        runCatching {
            GarsatiaTrackUtil.getInstance().context?.let {
                // With pending steps the previous round is reported instead of calling onStart, so
                // onStart runs only when processList is empty; params are written after either
                // path.
                if (processList.isNotEmpty()) {
                    reportDecisionUpdate(it)
                } else {
                    onStart(it)
                }
            }
            params?.let {
                it["trigger_mode"] = triggerMode
                it["entrance_type"] = entranceType
                it["start_time"] = System.currentTimeMillis()

            }

            runCatching {
                val entranceName = EntranceTypeUtil.getEntranceName(entranceType)
                entranceName?.let {
                    params?.let { p ->
                        p["entrance_name"] = it
                    }
                }

            }
            // 1300 is the same code that addStep records under.
            reportProcess(1300)
        }.onFailure {
            SDPLog.info("ServiceTrackEvent","reportEvent error ${it.message}")
        }
    }


    /**
     * processList is cleared between stopping and restarting the timer, so an empty list marks
     * that no round is open.
     */
    private fun reportDecisionUpdate(context: Context) {
        stopTimer()
        reportTrack(context, "garsatia_service_decision_update")
        processList.clear()
        restartTimer()
    }

    fun unregisterCallback(observerMapSize: Int, recomdType: Int = 0) {
        // Records 51 and reports at once, whether or not a round was open.
        addStep(51)
        params?.let { it["recomd_type"] = recomdType }
        params?.let { it["observerMapSize"] = observerMapSize }
        SDPLog.info("ServiceTrackEvent","unregisterCallback reportEvent : $params")
        GarsatiaTrackUtil.getInstance().context?.let {
            reportDecisionUpdate(it)
        }

    }



    override fun onTimeout() {
        SDPLog.info("ServiceTrackEvent","${eventTag()} queryAndNotify timeout,processListSize:${processList.size} report loading event " )
        super.onTimeout()
        // Reports only when steps are pending, marking the round as timeout; without an app
        // context the steps stay in processList.
        if (processList.isNotEmpty()) {
            GarsatiaTrackUtil.getInstance().context?.let {
                params?.let { p ->
                    p["trigger_mode"] = "timeout"
                }
                reportDecisionUpdate(it)
            }

        }
    }

    /**
     * 新的service_id 开始处理，服务添加
     */
    fun registerStep(size: Int): ServiceTrackEvent {
        // Offset 10, e.g. size 4 records step 14.
        addStep(size + 10)
        return this

    }

    fun addStep(trackSetCode: Int): ServiceTrackEvent {
        recordStep(1300, trackSetCode, true)
        return this

    }

    /**
     * 统计注册的数据
     */
    fun register(observerMapSize: Int, serviceTarget: String): ServiceTrackEvent {
        // Without an app context no round is opened, but step 10 and observerMapSize are still
        // recorded.
        GarsatiaTrackUtil.getInstance().context?.let {
            reportServiceTarget("register", serviceTarget)
        }
        addStep(10)
        params?.let { it["observerMapSize"] = observerMapSize }
        return this
    }

    fun reportServiceTarget(triggerMode: String, serviceTarget: String) {
        // service_target is written after reportEvent, so it goes into the round just opened
        // rather than the one just reported.
        reportEvent(triggerMode)
        params?.let {
            it["service_target"] = serviceTarget
        }
    }


    /**
     * 代表从 observerMap 中删除
     */
    fun unregister(serviceTarget: String) {
        // Opens a round and records step 50 without reporting it.
        reportServiceTarget("unregister", serviceTarget)
        addStep(50)
    }

    fun notifyUms(trackSetCode: Int) {
        // Opens a round only when none is pending; offset 30, e.g. trackSetCode 5 records 35.
        if (processList.isEmpty()) {
            reportEvent("ums_notity")
        }

        addStep(trackSetCode + 30)
    }


    fun reportServiceTrack(
        serviceIdsStr: String,
        serviceIdsSetByFilter: List<String>,
        size: Int,
        serviceTarget: String
    ) {
        SDPLog.info(
            "ServiceTrackEvent",
            "${eventTag()} reportServiceTrack processListSize:${processList.size}" +
                    " serviceIds:$serviceIdsStr filtered serviceIds:$serviceIdsSetByFilter"
        )
        runCatching {

            // Opens a round only when nothing is pending, then records 40, writes the service
            // fields and reports at once; failures are logged, not thrown.
            if (processList.isEmpty()) {
                reportServiceTarget("ums_notity", serviceTarget)
            }
            addStep(40)
            params?.let {
                it["serviceIds"] = serviceIdsStr
                // The filtered list is stored as its toString form passed through
                // CommonUtils.encodeText.
                it["filtered_services"] = CommonUtils.encodeText(serviceIdsSetByFilter.toString())
                it["callback_size"] = size
                it["service_target"] = serviceTarget
            }
            GarsatiaTrackUtil.getInstance().context?.let {
                reportDecisionUpdate(it)
            }
        }.onFailure {
            SDPLog.info("ServiceTrackEvent","${eventTag()} reportEvent error ${it.message}")
        }
    }


    companion object

}
