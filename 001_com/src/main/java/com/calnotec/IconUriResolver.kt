// Written from its callers: the answer code of a sign-in as the SDK reports it; the account service's
// codes are the SDK's own, and a code that no ResponseEnum names is an unknown service error.
package com.calnotec

import com.platform.usercenter.account.ams.ipc.ResponseEnum

object IconUriResolver {
    @JvmStatic
    fun mapResponseCode(code: Int): Int =
        if (ResponseEnum.values().any { it.code == code }) code else ResponseEnum.REMOTE_UNKNOWN_ERROR.code
}
