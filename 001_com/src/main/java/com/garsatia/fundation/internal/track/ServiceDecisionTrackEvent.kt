/*
 * Tracks service-decision flows for one entrance type. startEvent opens an infoMap with trigger
 * and entrance fields and a 1300 process entry, the record methods add steps under process 1300
 * with fixed offsets, and reportUpdate sends garsatia_service_decision_update and clears the
 * steps. Starting a new event while steps are pending flushes the old one first. Decision 1 arms a
 * timeout, whose expiry reports pending steps with trigger_mode timeout.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import android.util.SparseArray
import logging.LogLevelHolder
import garsatia.app.bean.Entrance
import helper.ClassLogTagHelper
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionTrackEvent(val entranceType: Int) : BaseTrackEvent() {

    companion object {
        /**
         * Opens an event with ums_notity if none is pending, records step 43, adds filter details
         * and callback_size, and reports at once when a context is available.
         */
        @JvmStatic
        fun reportFilter(trackEvent: ServiceDecisionTrackEvent, filteredServices: List<String>? = null,
                         callbackSize: Int) {
            LogLevelHolder.d("ServiceDecisionTrackEvent", "${trackEvent.logTag} filterService processListSize:${trackEvent.processLists.size} serviceIds:null filtered serviceIds:$filteredServices")
            if (trackEvent.processLists.isEmpty()) {
                trackEvent.startEvent("ums_notity")
            }
            trackEvent.recordServiceStep(43)
            filteredServices?.run {
                trackEvent.infoMap?.put("filtered_services", ClassLogTagHelper.formatValue(this.toString()))
            }
            trackEvent.infoMap?.put("callback_size", callbackSize)
            TrackEventManager.getInstance().context?.run {
                trackEvent.reportUpdate(this)
            }
        }
    }

    init {
        logTag = "entranceType:$entranceType"
    }


    /**
     * startEvent runs only when the manager has a context, but step 10 and the extra fields are
     * recorded regardless.
     */
    fun recordRecommend(callbackSize: Int, recomdType: Int, triggerMode: String) {
        TrackEventManager.getInstance().context?.run {
            startEvent(triggerMode)
        }
        recordServiceStep(10)
        infoMap?.put("recomd_type", recomdType)
        infoMap?.put("observerMapSize", callbackSize)
    }

    /**
     * A null callbackSize is stored as 0, and the event is reported immediately after step 50.
     */
    fun recordObserverEvent(callbackSize: Int?, recomdType: Int, triggerMode: String) {
        startEvent(triggerMode)
        recordServiceStep(50)
        infoMap?.put("recomd_type", recomdType)
        infoMap?.put("observerMapSize", callbackSize?: 0)
        TrackEventManager.getInstance().context?.run {
            reportUpdate(this)
        }
    }

    fun recordDecision(decision: Int) {
        if (processLists.isEmpty()) {
            startEvent("ums_notity")
        }
        // Decision codes are offset by 20, e.g. decision 1 gives step 21 and also starts the
        // timeout.
        recordServiceStep(20 + decision)
        if (1 == decision) {
            startTimeoutJob()
        }
    }

    fun recordServiceStep(stepCode: Int) {
        addStep(1300, stepCode, true)
    }

    /**
     * Without a context, infoMap is not replaced, so the fields go into the current map and a new
     * 1300 entry is still added.
     */
    fun startEvent(triggerMode: String) {
        TrackEventManager.getInstance().context?.run {
            if (!processLists.isEmpty()) {
                reportUpdate(this)
            }
            infoMap = ConcurrentHashMap()
        }
        infoMap?.put("trigger_mode", triggerMode)
        infoMap?.put("entrance_type", entranceType)
        infoMap?.put("entrance_name", Entrance.findByType(entranceType).name)
        infoMap?.put("start_time", System.currentTimeMillis())
        processLists.add(Pair(1300, SparseArray<CardTrackStep>()))
    }

    /**
     * infoMap is left as is; the next startEvent replaces it.
     */
    fun reportUpdate(context: Context) {
        buildProcessDetail()
        reportEvent(context, "garsatia_service_decision_update")
        processLists.clear()
        cancelTimeoutJob()
    }

    /**
     * Reports only when steps are pending, overwriting trigger_mode with timeout.
     */
    override fun onTimeout() {
        cancelTimeoutJob()
        if (!processLists.isEmpty()) {
            TrackEventManager.getInstance().context?.run {
                infoMap?.put("trigger_mode", "timeout")
                reportUpdate(this)
            }
        }
    }

    /**
     * Filter codes are offset by 40, e.g. stepCode 3 gives step 43, the same step reportFilter
     * records.
     */
    fun filterServices(stepCode: Int, serviceIds: String?, filteredServices: List<String>?) {
        LogLevelHolder.d("ServiceDecisionTrackEvent", "$logTag filterService processListSize:${processLists.size} serviceIds:$serviceIds filtered serviceIds:$filteredServices")
        if (processLists.isEmpty()) {
            startEvent("ums_notity")
        }
        recordServiceStep(40 + stepCode)
        filteredServices?.run {
            infoMap?.put("filtered_services", ClassLogTagHelper.formatValue(this.toString()))
        }
        serviceIds?.run {
            infoMap?.put("serviceIds", this)
        }
    }
}
