// Written from its callers: the account SDK's upload of its call-chain records to its server
// (AcNetworkBase names the server).
package com.platform.usercenter.account.ams.apis

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LogUploadApi {
    @POST("api/trace/upload")
    fun uploadByDynamicHost(
        @Header("timestamp") timestamp: Long, @Header("random") random: Int, @Header("pkgName") pkgName: String,
        @Header("sign") sign: String, @Body chains: List<String>
    ): Call<Any?>

    @POST("api/trace/upload")
    fun uploadByNoDynamicHost(
        @Header("timestamp") timestamp: Long, @Header("random") random: Int, @Header("pkgName") pkgName: String,
        @Header("sign") sign: String, @Body chains: List<String>
    ): Call<Any?>
}
