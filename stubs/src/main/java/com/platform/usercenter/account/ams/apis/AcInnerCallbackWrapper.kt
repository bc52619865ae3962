// Stand-in for the account SDK's record of a request waiting on the account service (the vendor's
// sign-in SDK can't be had): the request's trace id and the callback its answer goes to.
package com.platform.usercenter.account.ams.apis

import com.platform.usercenter.account.ams.apis.beans.AcApiResponse

class AcInnerCallbackWrapper(@JvmField val traceId: String, callback: AcCallback<out AcApiResponse<*>>) {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val callback: AcCallback<AcApiResponse<Any?>> = callback as AcCallback<AcApiResponse<Any?>>
}
