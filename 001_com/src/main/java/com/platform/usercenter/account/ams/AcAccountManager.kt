// Written from its callers: the account SDK's entry point. It hands out the SDK's client for a business
// app (AcClientWrapper, which asks the account service or the sign-in SDK) and the device's sign-in
// state. No business app registers a configuration, no guest mode is on and no trace uploader is set
// here.
package com.platform.usercenter.account.ams

import com.calnotec.AcClientWrapper
import com.calnotec.CardAction
import com.oplus.ums.common.env.UmsEnv
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.common.constants.AccountLoginStatus

object AcAccountManager {
    private val clients = HashMap<String, IAcAccountClient>()

    @JvmStatic
    fun getAccountLoginStatus(): AccountLoginStatus =
        if (CardAction.loginStatus(UmsEnv.applicationContext) == 1) AccountLoginStatus.LOGIN else AccountLoginStatus.NOT_LOGIN

    @JvmStatic
    @Synchronized
    fun getClient(appId: String): IAcAccountClient =
        clients.getOrPut(appId) { AcClientWrapper(appId, UmsEnv.applicationContext) }

    @JvmStatic
    fun getConfig(appId: String): AcAccountConfig? = null

    @JvmStatic
    fun isGuest(): Boolean = false

    @JvmStatic
    fun getTraceUploader(): ITraceUploader? = null
}
