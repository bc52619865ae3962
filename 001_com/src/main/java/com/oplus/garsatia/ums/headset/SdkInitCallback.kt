/*
 * Logs each result of SDK initialisation for a HeadsetService. Only a successful SEEDLING engine
 * start does more: it registers the service's headsetCallback for multi-instance decision lists.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.ums.common.logger.LogUtils2
import garsatia.app.bean.PantaCardEngineType
import sdkinit.PantanalSdkInitCallback

class SdkInitCallback(private val headsetService: HeadsetService) : PantanalSdkInitCallback {
    override fun onSuccess(engineType: PantaCardEngineType) {
        LogUtils2.i("HeadsetService", "PantanalSdkInitCallback onSuccess engineType=$engineType")
        // Success for any other engine type only logs. If garsatiaClient or its service decision
        // is null, the registration is skipped without a log.
        if (engineType == PantaCardEngineType.SEEDLING) {
            headsetService.garsatiaClient?.getServiceDecision()
                ?.registerMultiInstanceDecisionListCallBack(headsetService.headsetCallback)
        }
    }

    override fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String) {
        LogUtils2.i(
            "HeadsetService",
            "PantanalSdkInitCallback onFailed,engineType=$engineType,code =$code,msg = $errorMsg"
        )
    }

    override fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int) {
        LogUtils2.i(
            "HeadsetService",
            "PantanalSdkInitCallback onNewSeedlingPluginFound,status=$status,newVersion =$newVersion,oldVersion = $oldVersion"
        )
    }
}
