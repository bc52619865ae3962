/*
 * Starts an APK scan only when the delivered config data is exactly the string "1"; any other
 * value is only logged.
 */
package com.garsatia.server.content.scan.updater

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.scan.ApkScanner
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater

class ApkCapabilityUpdateListener : DataConfigListUpdater.UnifiedInvocationListener {
    override fun onConfigChanged(data: String) {
        LogUtils2.i("USIP-ApkCapabilityScanUpdater", "updater data = $data")
        if ("1" == data) {
            ApkScanner.scan()
        }
    }
}
