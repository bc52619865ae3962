/*
 * Looks up the AuthResponse cached under "AuthLocal" for an appId. The result is wrapped as a
 * SUCCESS response, or as ERROR_NOT_AUTH with its remark when nothing is cached.
 */
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper

internal class LocalAuthApi {
    fun getLocalAuthResponse(context: Context, appId: String): AcApiResponse<AuthResponse> {
        // A null from loadCache, meaning nothing cached for this appId, leads to the
        // ERROR_NOT_AUTH branch below.
        val value = AcRequestHelper.loadCache(context, "AuthLocal", appId, AuthResponse::class.java) as AuthResponse?
        AcLogUtil.i("AcAuthApi", "getLocalAuthResponse cache is null ? ${value == null}")
        return if (value != null) {
            AcApiResponse(ResponseEnum.SUCCESS.code, data = value)
        } else {
            ResponseEnum.ERROR_NOT_AUTH.let { AcApiResponse(it.code, it.remark) }
        }
    }

    companion object {
        /**
         * A process-wide holder shared by all instances. It stays null until something assigns it.
         */
        @Deprecated("Deprecated")
        internal var cachedResponse: FrequencyController? = null
    }
}
