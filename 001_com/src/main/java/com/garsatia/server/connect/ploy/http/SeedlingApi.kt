/*
 * Declares the Retrofit endpoints for service-package discovery, domain configuration queries,
 * package download, capability lookup and metadata lookup. The suspend calls return a Response
 * wrapping a CloudResponse, so callers check the HTTP status before the payload.
 * querySubdomainEntity posts to the same path as querySubdomainEnable but returns a Call.
 */
package com.garsatia.server.connect.ploy.http

import com.garsatia.server.connect.modle.MetaDataInfo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import cloud.CloudResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SeedlingApi {
    /**
     * 云端发现服务包信息
     */
    @POST("api/core/v1/service-pkg/discovery")
    suspend fun discovery(@Body params: List<ServiceRequest>): Response<CloudResponse<List<ServiceResponse>>>

    /**
     * 云端下发发布包配置信息
     */
    @POST("api/core/v1/service-pkg/batch-query-domain")
    suspend fun querySubdomainEnable(@Body params: List<QueryRequest>): Response<CloudResponse<List<QueryResponse>>>

    /**
     * 云端下发发布包配置信息
     */
    @POST("api/core/v3/service-pkg/batch-query-domain")
    suspend fun querySubdomainEnableV3(@Body params: List<QueryRequest>): Response<CloudResponse<List<QueryResponseV3>>>

    /**
     * 云端下发发布包配置信息
     */
    @POST("api/core/v1/service-pkg/batch-query-domain")
    fun querySubdomainEntity(@Body params: List<QueryRequest>): Call<CloudResponse<List<QueryResponse>>>

    /**
     * 云端下发upk包
     */
    @Streaming
    @GET
    suspend fun downloadUpk(@Url url: String): Response<ResponseBody>

    /**
     * 查询APK 型服务能力
     */
    @POST("api/core/v1/service-capability/query")
    suspend fun queryApkService(@Body params: QueryApkServiceRequest): Response<CloudResponse<List<QueryApkServiceResponse>>>

    /**
     * Takes a prebuilt RequestBody, so the caller sets the content type and encoding rather than
     * the converter.
     */
    @POST("api/core/v1/service-pkg/query-meta")
    suspend fun queryMeta(@Body requestBody: RequestBody): Response<CloudResponse<MetaDataInfo>>
}
