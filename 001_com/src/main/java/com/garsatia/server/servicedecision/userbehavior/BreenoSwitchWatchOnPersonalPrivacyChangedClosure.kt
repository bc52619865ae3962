/*
 * Reads the Breeno privacy switch, logs it and forwards it to the watch's listener through
 * onMasterSwitchChanged, packaged as a suspending function of a CoroutineScope.
 */
package com.garsatia.server.servicedecision.userbehavior

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import kotlinx.coroutines.CoroutineScope

internal class BreenoSwitchWatchOnPersonalPrivacyChangedClosure(
    private val watch: BreenoSwitchWatch
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val privacyStatus = BreenoSwitchSettingObserver.getInstance().getBreenoPrivacySwitch(true)
        LogUtils2.debug("BreenoSwitchWatch", "onPersonalPrivacyChanged privacyStatus:$privacyStatus")
        // A null listener drops the value.
        watch.listener?.onMasterSwitchChanged(privacyStatus)
    }
}
