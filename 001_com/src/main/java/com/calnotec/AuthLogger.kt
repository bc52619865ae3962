// Written from its callers: the account SDK's request log, a message ending in the request's trace id.
package com.calnotec

import com.platform.usercenter.common.util.AcLogUtil

object AuthLogger {
    @JvmStatic
    fun log(message: StringBuilder, traceId: String?, tag: String) {
        AcLogUtil.i(tag, message.append(traceId).toString())
    }
}
