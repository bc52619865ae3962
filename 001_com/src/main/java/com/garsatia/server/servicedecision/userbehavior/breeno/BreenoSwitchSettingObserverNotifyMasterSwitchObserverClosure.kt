/*
 * Suspending closure that queries the observer's master switch with true, logs a notify message,
 * then calls onMasterSwitchChanged on each entry of the observer's master switch observer
 * collection.
 */
package com.garsatia.server.servicedecision.userbehavior.breeno

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope

class BreenoSwitchSettingObserverNotifyMasterSwitchObserverClosure(
    private val observer: BreenoSwitchSettingObserver
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is never used; listeners are called one after another, in iteration
     * order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        observer.getMasterSwitch(true)
        LogUtils.log("BreenoSwitchSettingObserver", BreenoMasterNotifyMessage())
        // Tell every registered listener that the master switch changed
        val iterator = observer.masterSwitchObservers.iterator()
        while (iterator.hasNext()) {
            iterator.next().onMasterSwitchChanged()
        }
    }
}
