/*
 * Settings tile provider that supplies exactly one switch controller: a new UmsSwitchController,
 * in a freshly created mutable list on each createSwitchControllers call.
 */
package com.oplus.ums.common.switches

import com.oplus.settingstilelib.application.SwitchController
import com.oplus.settingstilelib.application.SwitchesProvider
import com.oplus.ums.common.logger.LogUtils2

class EnhancedSwitchProvider : SwitchesProvider() {
    override fun createSwitchControllers(): MutableList<SwitchController> {
        val switchControllers = mutableListOf<SwitchController>()
        switchControllers.add(UmsSwitchController())
        LogUtils2.d(TAG, "createSwitchControllers size: ${switchControllers.size}")
        return switchControllers
    }

    companion object {
        private const val TAG = "SwitchProvider"
    }
}
