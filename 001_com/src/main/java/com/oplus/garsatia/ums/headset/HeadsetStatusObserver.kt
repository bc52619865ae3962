/*
 * Watches the decision-result list and works out whether any result's supportEntry has bit 7 set.
 * It stores that flag in HeadsetStatusUtils.fluidRunning. When the flag is set, it calls
 * startOrStopService right away; otherwise it launches a coroutine on the IO dispatcher with a
 * 30000 ms argument.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.ListObserver
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class HeadsetStatusObserver: ListObserver {
    override fun onListChanged(results: MutableList<ResultEntity>) {
        LogUtils2.log(10, "HeadsetStatusUtils", "initHeadsetStatus:decision result Entity change service_id = ${results.map { it.serviceId }}")
        // For example, a supportEntry of 128 gives 128 shr 7 = 1, so it counts, while 127 gives 0.
        // An empty list yields false.
        val supportList = results.map { it.supportEntry }
        // bit 7 of supportEntry marks the headset entry
        val containsHeadsetEntry = supportList.filter { (it shr 7 and 1) == 1 }.isNotEmpty()
        if (containsHeadsetEntry) {
            LogUtils2.debug("HeadsetStatusUtils","containsHeadsetEntry is true ")
        }else {
            LogUtils2.debug("HeadsetStatusUtils","containsHeadsetEntry is false")
        }
        HeadsetStatusUtils.fluidRunning = containsHeadsetEntry
        if (containsHeadsetEntry){
            HeadsetStatusUtils.startOrStopService()
        }else{
            GlobalScope.launch(Dispatchers.IO, block = HeadsetStatusUtilsStartOrStopServiceClosure(30000L))
        }
    }
}
