// Written from its callers: the hash of the signed-in account that a saved token belongs to, 0 when
// none is signed in.
package com.calnotec

import android.content.Context
import com.heytap.usercenter.accountsdk.AccountAgent

object TokenHashHelper {
    @JvmStatic
    fun getTokenHash(context: Context): Int = AccountAgent.getAccountEntity(context, "")?.ssoid?.hashCode() ?: 0
}
