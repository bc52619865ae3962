/*
 * Decides from the switch states and the headset state whether the headset service should run. It
 * then starts the service, or asks HeadsetServiceHandler to stop it after the given delay. It is
 * written as a suspend function object over a CoroutineScope, so callers invoke it rather than
 * calling a named method.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.switches.SwitchStatusFull
import kotlinx.coroutines.CoroutineScope

// Starts the headset service when all switches allow it, otherwise schedules a stop after delayTime.
internal class HeadsetStatusUtilsStartOrStopServiceClosure(private val delayTime: Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val switchManager = SwitchStatusFull.instance
        val hasODM = switchManager.mainSwitchStatus
        val feature = switchManager.isSupportFluidSettings()
        val featureStatus = switchManager.xiaobuSwitch
        // When fluid settings are supported, the main and xiaobu switches are ignored; for
        // example, main switch off, headset switch on, headset connected and service present still
        // starts the service.
        val checkNeedStartService = if (feature) {
            LogUtils.v("HeadsetStatusUtils", "checkHeadsetServiceStatus support fluid settings")
            HeadsetStatusUtils.getStatus() && HeadsetStatusUtils.isHeadsetConnected() &&
                HeadsetStatusUtils.hasHeadsetService()
        } else {
            // Without fluid settings all five conditions must hold, so the main switch being off
            // is enough to cause a stop.
            hasODM && featureStatus && HeadsetStatusUtils.getStatus() && HeadsetStatusUtils.isHeadsetConnected() &&
                HeadsetStatusUtils.hasHeadsetService()
        }
        if (checkNeedStartService) {
            LogUtils.i("HeadsetStatusUtils", "checkNeedStartService true", 10)
            HeadsetServiceHandler.startHeadsetService()
        } else {
            // The headset values logged here are read again, not the ones used in the decision.
            LogUtils.i(
                "HeadsetStatusUtils",
                "checkNeedStartService MainSwitch = $hasODM,xiaobuSwitchStatus = $featureStatus" +
                    " ,HeadsetSwitch = ${HeadsetStatusUtils.getStatus()}" +
                    " ,isHeadsetConnected = ${HeadsetStatusUtils.isHeadsetConnected()}" +
                    ", hasHeadsetEntryService = ${HeadsetStatusUtils.hasHeadsetService()}",
                10
            )
            HeadsetServiceHandler.stopHeadsetService(delayTime)
        }
    }
}
