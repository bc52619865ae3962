/*
 * Turns a settings change into a user-setup-complete check and passes the boolean result to the
 * login error handler.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.card.middle.login.LoginStateErrorHandler

internal class SettingsCallback(
    private val observer: SettingsWatcher,
    private val callback: LoginStateErrorHandler
) : () -> Unit {
    override fun invoke() {
        val useS = AccessUtil.isUserSetupComplete(observer.context)
        callback.invoke(useS)
    }
}
