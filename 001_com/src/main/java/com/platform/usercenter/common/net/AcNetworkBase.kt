// Written from its callers: the account SDK's network access. The SDK's servers can't be had: the
// server is a setting (the system property account.sdk.host, such as http://127.0.0.1:8080/); unset,
// there is none and nothing is sent.
package com.platform.usercenter.common.net

import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class AcNetworkBase {
    private var retrofit: Retrofit? = null

    /** The server's host, or null when none is set. */
    protected open fun host(): String? = System.getProperty("account.sdk.host")?.takeIf { it.isNotEmpty() }

    /** Whether the host is looked up dynamically; a set host is a fixed one. */
    open fun isOpen(): Boolean = false

    @Synchronized
    open fun getRetrofit(baseUrl: String?): Retrofit? {
        val url = baseUrl ?: host() ?: return null
        retrofit?.takeIf { it.baseUrl().toString() == url }?.let { return it }
        return Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
            .also { retrofit = it }
    }

    /** Runs the call on this thread: the body of a 2xx answer as a success, else the HTTP code. */
    open fun <T> retrofitCallSync(call: Call<T>, traceId: String?): AcApiResponse<T> = try {
        val response = call.execute()
        if (response.isSuccessful) {
            AcApiResponse(ResponseEnum.SUCCESS.code, response.message(), response.body())
        } else {
            AcApiResponse(response.code(), response.message())
        }
    } catch (e: Exception) {
        AcApiResponse(ResponseEnum.REMOTE_UNKNOWN_ERROR.code, e.toString())
    }
}
