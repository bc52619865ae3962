/*
 * Reacts to a change of the main switch. The new status is always recorded in
 * MainSwitchStatusHelper first. Further work happens only when the scene checker reports support
 * for the app context. Enabling with access refreshes service governance and fetches the domain
 * setting. Disabling refreshes governance only with access, but always clears the stored decision
 * results and cache.
 */
package com.oplus.ums

import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.SwitchStatusBase
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.oplus.ums.common.logger.LogUtils2 as ServerLog
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer
import com.garsatia.server.common.utils.MetisSceneChecker
import com.garsatia.server.content.servicecore.utils.ObtainDomainSetting
import com.garsatia.server.decision.result.DecisionStoreHelper

class MainSwitchStatusListener : SwitchStatusBase.MetisStatusListener {
    override fun onStatusChanged(isEnabled: Boolean) {
        LogUtils2.d("UmsApplication", "registerMainSwitchListener,StaticAndDecisionSdk change MainSwitchStatus $isEnabled")
        MainSwitchStatusHelper.setStatus(isEnabled)
        ServerLog.i("ServiceGovernInitializer", "setMainSwitchStatus:$isEnabled")
        // Only a true result goes on. Otherwise the status stays recorded but nothing is refreshed
        // or cleared.
        if (MetisSceneChecker.isSupported(AppContextHolder.appContext) == true) {
            if (isEnabled) {
                if (AccessUtil.hasAccess(AppContextHolder.appContext)) {
                    ServiceGovernInitializer.refresh()
                    ObtainDomainSetting.obtainDomain(false)
                }
            } else {
                if (AccessUtil.hasAccess(AppContextHolder.appContext)) {
                    ServiceGovernInitializer.refresh()
                }
                // Clearing does not depend on access, so decision data is dropped even when
                // governance is not refreshed.
                DecisionStoreHelper.clearResults()
                DecisionStoreHelper.clearCache()
            }
        }
    }
}
