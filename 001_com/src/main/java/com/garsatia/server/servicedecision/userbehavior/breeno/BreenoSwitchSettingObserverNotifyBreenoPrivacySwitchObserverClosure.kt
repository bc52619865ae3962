/*
 * Suspending closure that queries the observer's Breeno privacy switch with true, logs a notify
 * message, then calls onPersonalPrivacyChanged on each entry of the observer's privacy observer
 * collection.
 */
package com.garsatia.server.servicedecision.userbehavior.breeno

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope

class BreenoSwitchSettingObserverNotifyBreenoPrivacySwitchObserverClosure(
    private val observer: BreenoSwitchSettingObserver
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is never used; listeners are called one after another, in the
     * collection's iteration order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        observer.getBreenoPrivacySwitch(true)
        LogUtils.log("BreenoSwitchSettingObserver", BreenoPrivacyNotifyMessage())
        // Tell every registered listener that the Breeno privacy switch changed
        val iterator = observer.privacyObservers.iterator()
        while (iterator.hasNext()) {
            iterator.next().onPersonalPrivacyChanged()
        }
    }
}
