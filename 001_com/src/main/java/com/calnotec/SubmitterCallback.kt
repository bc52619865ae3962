/*
 * Adapts a Submitter to the callback interface by submitting each account-token response to it
 * unchanged.
 */
package com.calnotec

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.common.util.Submitter

class SubmitterCallback(private val submitter: Submitter<AcApiResponse<AcAccountToken>>) :
    AcCallback<AcApiResponse<AcAccountToken>> {

    override fun call(response: AcApiResponse<AcAccountToken>) {
        submitter.submit(response)
    }

}
