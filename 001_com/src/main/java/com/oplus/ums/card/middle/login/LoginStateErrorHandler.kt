/*
 * Handles login-stream callbacks, picked by type: 0 logs a Throwable's message as a warning, and
 * any other type takes the login Boolean and starts cloud config initialization when it is true.
 */
package com.oplus.ums.card.middle.login

import com.oplus.ums.card.common.log.CardLogger
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer

class LoginStateErrorHandler(
    private val type: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any {
        when (type) {
            0 -> {
                val it = value as Throwable
                CardLogger.warn(TAG, "onLoginStateChange error:${it.message}")
            }

            else -> {
                // The value must be a Boolean here; true is the only case that calls
                // initCloudConfig.
                val isLogin = value as Boolean
                if (isLogin) {
                    ServiceGovernInitializer.initCloudConfig()
                } else {
                    ServiceGovernInitializer.initialized
                }
            }
        }
        return Unit
    }

    companion object {
        private const val TAG = "UCAccountProxy"
    }

}
