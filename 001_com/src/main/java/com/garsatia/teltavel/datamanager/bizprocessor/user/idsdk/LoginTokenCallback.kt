/*
 * Handles the result of an account login token request: it logs the response code and message
 * under the "AccountManager" tag, then passes only the integer code to resultHandler.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import app.log.AppLogger

public class LoginTokenCallback(
    @JvmField val resultHandler: (Int) -> Unit
) : AcCallback<AcApiResponse<AcAccountToken>> {

    override fun call(returnObj: AcApiResponse<AcAccountToken>?) {
        val result = returnObj as AcApiResponse<*>
        AppLogger.d(
            tag = "AccountManager",
            msg = "login code: ${result.code}, msg: ${result.msg}"
        )
        // Only the code reaches the handler; the message and any token in the response are
        // dropped.
        resultHandler.invoke(result.code)
    }
}
