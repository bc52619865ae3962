// Written from its callers: the account SDK's view of the device's sign-in: loginStatus is 1 when an
// account is signed in (AccountClientImpl then fetches a missing token without showing a page), 2 when
// the account that the SDK last saw has signed out since, else 0;
// accountChanged tells whether another account than that one is signed in now.
package com.calnotec

import android.content.Context
import com.heytap.usercenter.accountsdk.AccountAgent

object CardAction {
    @JvmStatic
    fun loginStatus(context: Context): Int {
        val current = AccountAgent.getAccountEntity(context, "")?.ssoid
        if (!current.isNullOrEmpty()) {
            if (AcSpUtils.getLoggedSp(context).getAccount().isEmpty()) AcSpUtils.getLoggedSp(context).setAccount(current)
            return 1
        }
        return if (AcSpUtils.getLoggedSp(context).getAccount().isNotEmpty()) 2 else 0
    }

    @JvmStatic
    fun accountChanged(context: Context): Boolean {
        val saved = AcSpUtils.getLoggedSp(context).getAccount()
        val current = AccountAgent.getAccountEntity(context, "")?.ssoid ?: ""
        return saved.isNotEmpty() && current.isNotEmpty() && saved != current
    }
}
