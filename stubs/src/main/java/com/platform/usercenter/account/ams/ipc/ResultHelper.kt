// Stand-in for the account SDK's reading of the account service's answers (the vendor's sign-in SDK
// can't be had): a success code hands the result bundle on, any other code its message; a page that
// the service asks to be shown comes as an intent under KEY_JUMP_INTENT.
package com.platform.usercenter.account.ams.ipc

import android.content.Intent
import android.os.Bundle

object ResultHelper {
    @JvmStatic
    fun analyzeResult(resultCode: Int, resultData: Bundle, onSuccess: (Bundle) -> Unit, onError: (Int, String) -> Unit) {
        if (resultCode == ResponseEnum.SUCCESS.code) {
            onSuccess(resultData)
        } else {
            onError(resultCode, resultData.getString("Message") ?: "")
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getJumpAction(resultData: Bundle): Intent? = resultData.getParcelable("KEY_JUMP_INTENT")
}
