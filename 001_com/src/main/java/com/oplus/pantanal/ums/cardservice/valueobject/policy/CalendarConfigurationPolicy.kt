/*
 * Decides whether a calendar card configuration is included, using a flag read from the calendar
 * app package. observe and request each refresh exceptionServiceSupported and then delegate to the
 * base class, so any later shouldIncludeConfig call sees the value read by the most recent of
 * those two calls.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigurationPolicy
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.configuration.CardConfig
import java.util.concurrent.atomic.AtomicBoolean

class CalendarConfigurationPolicy : CardConfigurationPolicy() {

    /**
     * Stays false until observe or request runs; AtomicBoolean keeps writes from one thread
     * visible to reads on another.
     */
    val exceptionServiceSupported = AtomicBoolean(false)

    override fun getPolicyName(): String = "CalendarConfigurationPolicy"

    override fun shouldIncludeConfig(config: CardConfig?): Boolean {
        // Example: with the flag false and a non-null cardMaintain, the result is false and no
        // type check runs. With the flag true, a null config or a null cardMaintain, the result
        // comes from isSupportedCardType, which may receive null.
        return if (exceptionServiceSupported.get() || config?.cardMaintain == null) {
            isSupportedCardType(config)
        } else {
            false
        }
    }

    override fun observe(observeResStr: String, bs: ByteArray?, callback: (ByteArray) -> Unit) {
        exceptionServiceSupported.set(CommonUtils.getPackageBoolean("com.coloros.calendar", "isSupportExceptionService", false))
        super.observe(observeResStr, bs, callback)
    }

    override fun request(requestData: ByteArray) {
        exceptionServiceSupported.set(CommonUtils.getPackageBoolean("com.coloros.calendar", "isSupportExceptionService", false))
        super.request(requestData)
    }
}
