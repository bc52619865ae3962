/*
 * Holds a Boolean database status in a BehaviorSubject that starts as false, so each new
 * subscriber gets the latest value at once; notifyDataChanged logs every call but emits only a
 * changed value.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.log.CardLogger
import io.reactivex.subjects.BehaviorSubject

class CardConfigDbStatusManager {
    val dbStatus: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    init {
        CardLogger.debug("CardConfigDBStatusManager", "init")
    }

    public fun notifyDataChanged(newStatus: Boolean) {
        val oldStatus = dbStatus.value
        CardLogger.debug(
            "CardConfigDBStatusManager",
            "notifyDataChangeStatus new:${newStatus},old:${oldStatus}"
        )
        if (oldStatus != newStatus) {
            dbStatus.onNext(newStatus)
        }
    }
}
