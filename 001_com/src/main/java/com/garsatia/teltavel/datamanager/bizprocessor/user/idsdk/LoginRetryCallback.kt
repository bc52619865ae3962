/*
 * Receives the account-info result on the logged-in path. An IDENTITY_DOWNGRADE name starts a new
 * login through LoginTokenCallback and LoginResultCallback, and any other pair is passed on
 * unchanged.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk

import android.content.Context
import com.platform.usercenter.account.ams.AcAccountManager

/**
 * 查询用户信息的结果回调，身份降级时重新登录
 */
class LoginRetryCallback(
    private val accountManager: AccountManager,
    private val context: Context,
    private val oldTextUserName: String,
    private val setUserNameCallback: (Pair<String, Boolean>) -> Unit,
) : (Pair<String, Boolean>) -> Unit {
    override fun invoke(text: Pair<String, Boolean>) {
        val (userName, hasModifiedOld) = text
        if (userName == AccountManager.IDENTITY_DOWNGRADE) {
            //重新登录
            val client = AcAccountManager.getClient("YOUR_APP_ID")
            // Passes the flag from the query result, not the stored one, into the login chain; for
            // a downgrade result that flag is false.
            client?.login(context, true,
                LoginTokenCallback(
                    LoginResultCallback(
                        accountManager,
                        oldTextUserName,
                        hasModifiedOld,
                        setUserNameCallback
                    )
                )
            )

        } else {
            setUserNameCallback(Pair(userName, hasModifiedOld))
        }
    }
}
