/*
 * When the wait for a scan-state change times out, it logs whether data had been scanned. It then
 * has the service flush its pending actions, whatever that flag holds.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog

class ScanStateTimeoutHandler(
    val service: CardServiceImpl
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        DebugLog.warn("CardServiceImpl",
            "scanned_notify_ scanStateChangeSubject timeout hadDataScanned:${service.initialized.get()}"
        )
        service.flushPendingActions()
    }

}
