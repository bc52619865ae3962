// Written from its callers: the old account SDK's result code (text) as an answer code; one that isn't
// a number answers as not signed in.
package com.calnotec

import com.platform.usercenter.account.ams.ipc.ResponseEnum

object ResultCodeConverter {
    @JvmStatic
    fun convertCode(resultCode: String?): Int = resultCode?.toIntOrNull() ?: ResponseEnum.ERROR_NOT_AUTH.code
}
