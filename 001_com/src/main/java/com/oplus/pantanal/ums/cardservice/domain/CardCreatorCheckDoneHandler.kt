/*
 * It ignores its argument, logs, and emits true on the service's validSubject, which tells that
 * subject's observers that the card creator check is done.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog

class CardCreatorCheckDoneHandler(
    val service: CardServiceImpl
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        DebugLog.debug("CardServiceImpl", "scanned_notify_ cardCreatorCheckDoneMonitor.onNext")
        service.validSubject.onNext(true)
    }

}
