/*
 * Builds a lazy debug message reporting the force flag and the proxy's current age level.
 */
package com.oplus.ums.card.middle.login

class AccountInfoLogSupplier(
    private val proxy: UCAccountProxy,
    private val force: Boolean
) : Function0<Any?> {

    override fun invoke(): Any {
        return "getAccountInfoSync in, force: $force, curAgeLevel: ${proxy.loginUserInfo?.ageLevel}"
    }

}
