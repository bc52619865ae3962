/*
 * Gives the signed-in user's age level and starts the account SDK through a lazily created account
 * proxy.
 */
package com.oplus.ums.card.middle.login

import android.annotation.SuppressLint
import com.oplus.ums.card.common.log.CardLogger
import org.koin.core.component.KoinComponent
import com.oplus.ums.card.configuration.repository.local.impl.InitValueSupplier

class LoginManagerHelper : LoginService, KoinComponent {

    /**
     * Created on first access, which both methods cast to
     * UCAccountProxy.
     */
    private val accountProxy = lazy(InitValueSupplier(1))

    override fun getUserAgeLevel(): AgeLevel {
        CardLogger.debug(TAG, "getUserAgeLevel in")
        val userInfo = (accountProxy.value as UCAccountProxy).getAccountInfoSync(false)
        // Null info maps to UN_LOGIN, and info with a null ageLevel maps to UNKNOWN. Otherwise the
        // string is converted by enum name, so "UN_LOGIN" gives AgeLevel.UN_LOGIN. valueOf throws
        // IllegalArgumentException for a name that matches no constant.
        return if (userInfo != null) {
            CardLogger.infoChunked(TAG, "getUserAgeLevel, classify:${userInfo.ageLevel}", false)
            userInfo.ageLevel?.let { ageLevelJson ->
                val realAgeLevel = AgeLevel.valueOf(ageLevelJson)
                realAgeLevel
            } ?: AgeLevel.UNKNOWN
        } else {
            AgeLevel.UN_LOGIN
        }
    }

    @SuppressLint("CheckResult")
    override fun init() {
        (accountProxy.value as UCAccountProxy).initAccountSdk()
    }

    companion object {
        private const val TAG = "LoginManagerHelper"
    }

}
