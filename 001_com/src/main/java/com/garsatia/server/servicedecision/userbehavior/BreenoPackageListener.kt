/*
 * Forwards every package-change callback to the watch as a master switch change, whatever the
 * package.
 */
package com.garsatia.server.servicedecision.userbehavior

import packagecallback.PackageClearCallback

class BreenoPackageListener(private val breenoSwitchWatch: BreenoSwitchWatch) :
    PackageClearCallback {
    override fun onPackageChanged(packageName: String) {
        breenoSwitchWatch.onMasterSwitchChanged()
    }

}
