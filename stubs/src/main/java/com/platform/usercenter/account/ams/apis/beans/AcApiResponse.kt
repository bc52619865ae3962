// Stand-in for the account SDK's answer (the vendor's sign-in SDK can't be had): a result code, its
// message and the data asked for, null when there is none.
package com.platform.usercenter.account.ams.apis.beans

import com.platform.usercenter.account.ams.ipc.ResponseEnum

open class AcApiResponse<T> @JvmOverloads constructor(
    @JvmField val code: Int,
    @JvmField val msg: String? = null,
    @JvmField val data: T? = null
) {
    /** The request succeeded: the SDK's success code. */
    val isSuccess: Boolean
        get() = code == ResponseEnum.SUCCESS.code
}
