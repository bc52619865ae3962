/*
 * Wraps the seedlingApi HTTP calls for service discovery, subdomain validity checks, service meta
 * lookup and upk download, and turns each Retrofit response into a ResultEntity. getInstance
 * builds one shared instance, and seedlingApi is created on first use. The discovery, domain and
 * meta queries first ask useMetamanager whether to go through MetaManagerImpl. Otherwise they call
 * seedlingApi directly, log the body's traceId and map the outcome: an unsuccessful HTTP status
 * gives code -1, a missing body gives null data, and a successful body gives its data. Results
 * from MetaManagerImpl whose message is "timeout" are reported through TrackUtil.
 */
package com.garsatia.server.connect.support

import android.content.Context
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import com.garsatia.server.common.utils.OnetVersionUtil
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.track.TrackUtil
import context.AppContextHolder
import com.garsatia.server.connect.api.IConnectManager
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.connect.ploy.http.MetaManagerImpl
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.QueryResponse
import com.garsatia.server.connect.ploy.http.QueryResponseV3
import com.garsatia.server.connect.ploy.http.SeedlingApi
import com.garsatia.server.connect.ploy.http.ServiceRequest
import com.garsatia.server.connect.ploy.http.ServiceResponse
import com.garsatia.server.network.ApiService
import cloud.CloudResponse

/**
 * 功能描述: 鉴权、元服务管理相关接口
 */
class ConnectManager private constructor(context: Context) : IConnectManager {

    companion object {
        private const val TAG = "ConnectManager"
        /**
         * Used only by discovery's withTimeoutOrNull. The other network calls here have no timeout
         * of their own.
         */
        private const val DEFAULT_TIMEOUT = 3000L
        private const val KEY_SERVICE_ID = "servicePkgId"
        private const val KEY_VERSION_CODE = "servicePkgVersion"
        /**
         * Chunk size for queryDomainEnableGroup. For example, 25 requests become groups of 10, 10
         * and 5.
         */
        private const val KEY_DOMAIN_GROUP_SIZE = 10

        /**
         * Volatile makes a write from inside the lock visible to threads that read INSTANCE
         * outside it.
         */
        @Volatile
        private var INSTANCE: IConnectManager? = null

        /**
         * Double-checked locking. The context is used only when the instance is first built, so
         * later calls get the existing instance whatever context they pass.
         */
        fun getInstance(context: Context): IConnectManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ConnectManager(context).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * by lazy builds the client on first access, under lazy's default synchronized mode.
     */
    private val seedlingApi: SeedlingApi by lazy {
        ApiService.createSeedlingApi()
    }
    private suspend fun discovery(
        params: List<ServiceRequest>,
        findById: Boolean
    ): ResultEntity<List<ServiceResponse>> {
        val startTime = System.currentTimeMillis()
        // This id list only feeds the start log below.
        val ids = params.map { it.servicePkgId + it.actions }
        LogUtils2.i(TAG,
            "findSeedlingService start time: $startTime, findById: $findById, params ids: $ids")
        // A call slower than DEFAULT_TIMEOUT (3000 ms) yields null and returns code -1 without
        // serviceIdRequests, so a timeout cannot be told apart from an HTTP failure when findById is
        // false.
        val response: Response<CloudResponse<List<ServiceResponse>>> =
            withTimeoutOrNull(DEFAULT_TIMEOUT) {
                seedlingApi.discovery(params)
            } ?: return ResultEntity(data = null, code = -1)
        val body = response.body()
        // The traceId is logged whenever a body exists, before the HTTP status is checked.
        body?.let {
            LogUtils2.i(TAG, "find service," +
                "traceId: ${it.traceId} " +
                "message: ${it.message}" +
                "  startTime:  $startTime")
        }
        if (!response.isSuccessful) {
            LogUtils2.i(TAG, "cloud find error: " +
                "response.code = ${response.code()}, response.body = ${response.body()}")
            // 自定义服务状态码429为请求太频繁，要区分返回值
            if (response.code() == 429) {
                // A 429 returns an empty list rather than null, so callers can tell rate limiting
                // apart from other failures by the code and the non-null data. Lookups by id also
                // return the requests they sent.
                return if (findById) {
                    ResultEntity(data = emptyList(), code = 429, serviceIdRequests = params)
                } else {
                    ResultEntity(data = emptyList(), code = 429)
                }
            }
            // Other HTTP failures return null data with code -1; only lookups by id carry
            // serviceIdRequests back.
            return if (findById) {
                ResultEntity(data = null, code = -1, serviceIdRequests = params)
            } else {
                ResultEntity(data = null, code = -1)
            }
        }

        // A successful status with no body returns null data with ResultEntity's default code, not
        // -1.
        val body2 = response.body() ?: return ResultEntity(data = null)
        if (body2.isSuccess) {
            return ResultEntity(data = body2.data)
        }

        LogUtils2.i(TAG, "cloud find error:$body2")
        // Code 1101404 is treated as "nothing found": an empty list with the default code.
        if (body2.code == 1101404) {
            return ResultEntity(data = emptyList())
        }
        // Both branches only log. 1101545 and every other failing body code end in code -1 below.
        if (body2.code == 1101545) {
            LogUtils2.e(TAG, "[findSeedlingService] timestamp_error")
        } else {
            LogUtils2.e(TAG,
                "[findSeedlingService] error code:" +
                    "${body2.code} action:${params.firstOrNull()?.actions} msg: ${response.message()}")
        }
        return ResultEntity(data = null, code = -1)
    }

    private fun uploadMmTimeoutDiscover(
        result: ResultEntity<out Any>,
        params: List<ServiceRequest>
    ) {
        // Reports to TrackUtil only when the result message is exactly "timeout"; every other
        // outcome is ignored.
        if ("timeout" != result.message) {
            return
        }
        LogUtils2.i(TAG, "uploadDecisionTrack, when findSeedlingService , mm request timeout")
        TrackUtil.trackEvent(AppContextHolder.getApplication(), "action_query_result", mapOf(
            "action" to params.map { it.actions }.toString(),
            "serviceId" to params.map { it.servicePkgId }.toString(),
            "reason" to "when findSeedlingService, mm request timeout"))
    }

    /**
     * Same rule as uploadMmTimeoutDiscover. It reports the requested subdomains under the
     * action_query_result event.
     */
    private fun uploadMmTimeoutQueryDomain(
        result: ResultEntity<out Any>,
        params: List<QueryRequest>
    ) {
        if ("timeout" != result.message) {
            return
        }
        LogUtils2.i(TAG, "uploadDecisionTrack, when queryDomainEnable , mm request timeout")
        TrackUtil.trackEvent(AppContextHolder.getApplication(), "action_query_result", mapOf(
            "subdomain" to params.map { it.subdomain }.toString(),
            "reason" to "when queryDomainEnable, mm request timeout"))
    }

    /**
     * Reports under the cloud_download_result event with the single service id when the message is
     * exactly "timeout".
     */
    private fun uploadMmTimeoutQueryMeta(result: ResultEntity<out Any>, serviceId: String) {
        if ("timeout" != result.message) {
            return
        }
        LogUtils2.i(TAG, "uploadDecisionTrack, when queryServicePkgMeta , mm request timeout")
        TrackUtil.trackEvent(AppContextHolder.getApplication(), "cloud_download_result", mapOf(
            "serviceId" to serviceId,
            "reason" to "when queryServicePkgMeta, mm request timeout"))
    }

    /**
     * Initialises OnetVersionUtil with the application context, then returns false. Each caller
     * therefore takes its direct seedlingApi branch.
     */
    private fun useMetamanager(): Boolean {
        val context = AppContextHolder.getApplication()
        OnetVersionUtil.init(context)
        return false
    }

    /**
     * Has no timeout and does not consult useMetamanager. A failed status gives code -1, and an
     * empty body gives null data with the default code.
     */
    override suspend fun downloadUpkFile(url: String): ResultEntity<ResponseBody> {
        val response: retrofit2.Response<okhttp3.ResponseBody> = seedlingApi.downloadUpk(url)
        if (!response.isSuccessful) {
            return ResultEntity(data = null, code = -1)
        }
        if (response.body() == null) {
            return ResultEntity(data = null)
        }
        if (response.isSuccessful && response.body() != null) {
            return ResultEntity(data = response.body())
        }
        return ResultEntity(data = null, code = -1)
    }

    /**
     * 元服务发现实现
     *
     * @param params 请求参数
     * @param findById true:根据服务包的id来查询，false:根据action来查询服务包
     */
    override suspend fun findSeedlingService(
        params: List<ServiceRequest>,
        findById: Boolean
    ): ResultEntity<List<ServiceResponse>> {
        // findById decides whether failure results carry the original params back as
        // serviceIdRequests.
        if (!useMetamanager()) {
            return discovery(params, findById)
        }
        // The MetaManagerImpl result is returned unchanged apart from logging and timeout
        // tracking.
        val result  = MetaManagerImpl.findSeedlingService(params)
        LogUtils2.i(TAG, "findSeedlingService code:" + result.code + " msg: " + result.message)
        uploadMmTimeoutDiscover(result, params)
        return result
    }

    /**
     * 查询域名是否有效
     */
    override suspend fun queryDomainEnable(params: List<QueryRequest>): ResultEntity<List<QueryResponse>> {
        // Every return path carries domainParams = params, so the caller can match responses to
        // the subdomains it asked about.
        val startTime = System.currentTimeMillis()
        LogUtils2.i(TAG, "queryDomainEnable  startTime:$startTime params：$params")
        if (!useMetamanager()) {
            val response: Response<CloudResponse<List<QueryResponse>>> =
                seedlingApi.querySubdomainEnable(params)
            val body = response.body()
            body?.let {
                LogUtils2.i(TAG, "query domain," +
                    "traceId: ${it.traceId} " +
                    "message: ${it.message}" +
                    ",  startTime:$startTime")
            }
            // Unlike discovery, a 429 gets no special handling here. Any unsuccessful status gives
            // code -1.
            if (!response.isSuccessful) {
                return ResultEntity(data = null, code = -1, domainParams = params)
            }

            val body2 = response.body() ?: return ResultEntity(data = null, domainParams = params)
            if (body2.isSuccess) {
                return ResultEntity(data = body2.data, domainParams = params)
            }
            // Same empty-list rule for 1101404 as in discovery. Any other failing body code gives
            // -1.
            if (body2.code == 1101404) {
                return ResultEntity(data = emptyList(), domainParams = params)
            }
            return ResultEntity(data = null, code = -1, domainParams = params)
        }

        val result = MetaManagerImpl.queryDomainEnable(params)
        LogUtils2.i(TAG, "queryDomainEnable code:" + result.code + " msg: " + result.message)
        uploadMmTimeoutQueryDomain(result, params)
        // domainParams is set on the MetaManagerImpl result too, so both paths return the same
        // shape.
        result.domainParams = params
        return result
    }

    override suspend fun queryDomainEnableGroup(params: List<QueryRequest>): List<ResultEntity<List<QueryResponseV3>>> {
        // 每组最多 KEY_DOMAIN_GROUP_SIZE 个请求，分组查询后汇总各组结果
        val groups = params.chunked(KEY_DOMAIN_GROUP_SIZE)
        // Runs the grouping closure with groups and this manager. It blocks the calling thread
        // until the block returns a collection of Deferred results.
        val deferredList = runBlocking(
            EmptyCoroutineContext,
            ConnectManagerQueryDomainEnableGroupAllDataClosure(groups, this)
        )
        // awaitAll returns results in the order of the Deferred values and fails if any of them
        // fails.
        return deferredList.awaitAll()
    }

    /**
     * Always calls seedlingApi directly, with no MetaManagerImpl path and no timeout. It maps
     * responses the same way queryDomainEnable does and attaches params as domainParams.
     */
    override suspend fun queryDomainEnableV3(params: List<QueryRequest>): ResultEntity<List<QueryResponseV3>> {
        val startTime = System.currentTimeMillis()
        LogUtils2.i(TAG, "queryDomainEnableV3  startTime:$startTime params：$params")
        val response: retrofit2.Response<CloudResponse<List<QueryResponseV3>>> =
            seedlingApi.querySubdomainEnableV3(params)
        val body = response.body()
        body?.let {
            LogUtils2.i(TAG, "query domain v3," +
                "traceId: ${it.traceId} " +
                "message: ${it.message}" +
                ",  startTime:$startTime")
        }
        if (!response.isSuccessful) {
            return ResultEntity(data = null, code = -1, domainParams = params)
        }

        val body2 = response.body() ?: return ResultEntity(data = null, domainParams = params)
        if (body2.isSuccess) {
            return ResultEntity(data = body2.data, domainParams = params)
        }
        if (body2.code == 1101404) {
            return ResultEntity(data = emptyList(), domainParams = params)
        }
        return ResultEntity(data = null, code = -1, domainParams = params)
    }
    /**
     * 拉取元服务meta文件信息
     */
    override suspend fun queryServicePkgMeta(servicePkgId: String, servicePkgVersion: Int): ResultEntity<MetaDataInfo> {
        if (!useMetamanager()) {
            val requestJson = JSONObject()
            requestJson.put(KEY_SERVICE_ID, servicePkgId)
            // A version of 0 leaves servicePkgVersion out of the request. Any other value is sent
            // as a string, so 12 becomes "12".
            if (servicePkgVersion != 0) {
                requestJson.put(KEY_VERSION_CODE, servicePkgVersion.toString())
            }
            // The JSON object is serialised and posted as an application/json request body.
            val requestBody = requestJson.toString()
                .toRequestBody("application/json".toMediaType())
            val response = seedlingApi.queryMeta(requestBody)
            val body = response.body()
            body?.let {
                LogUtils2.i(TAG, "query meta,traceId: " + it.traceId + " message: " + it.message)
            }
            // There is no 1101404 case here. Any failing status or body code other than success
            // ends in code -1 with null data.
            if (!response.isSuccessful) {
                return ResultEntity(data = null, code = -1)
            }
            val body2 = response.body() ?: return ResultEntity(data = null)
            if (body2.isSuccess) {
                return ResultEntity(data = body2.data)
            }
            // 1101545 is logged as a timestamp error. Other codes are logged with the service id.
            if (body2.code == 1101545) {
                LogUtils2.e(TAG, "queryServicePkgMeta timestamp_error")
            } else {
                val serviceId: String = servicePkgId
                LogUtils2.e(TAG, "queryServicePkgMeta code:" + body2.code + " serviceId:" + serviceId)
            }
            return ResultEntity(data = null, code = -1)
        }

        // The version is passed as given, including 0, and the result is returned after logging
        // and timeout tracking.
        val result = MetaManagerImpl.queryServicePkgMeta(servicePkgId,servicePkgVersion)
        LogUtils2.i(TAG, "queryServicePkgMeta code:" + result.code + " msg: " + result.message)
        uploadMmTimeoutQueryMeta(result, servicePkgId)
        return result
    }
}
