/*
 * On any package change, recomputes BottomCardManager's substitute mode and then clears its card
 * cache while holding the BottomCardManager class monitor.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import context.AppContextHolder
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.logger.LogUtils2

class PackageChangeListener : DeviceSupportUtil.PackageChangeCallback {
    override fun onPackageChanged(packageName: String) {
        BottomCardManager.isSubstituteMode =
            DeviceSupportUtil.checkSubstituteMode(AppContextHolder.applicationContext)
        LogUtils2.logInfo(
            "BottomCardManager",
            "package($packageName) changed, clean bottom card cache."
        )
        synchronized(BottomCardManager::class.java) { BottomCardManager.cardCache.clear() }
    }
}
