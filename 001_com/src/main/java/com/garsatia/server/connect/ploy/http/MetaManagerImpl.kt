/*
 * Wraps callback-based requests on a shared service client as suspend functions that each return a
 * ResultEntity within one second. findSeedlingService builds one DiscoverOption per request,
 * attaches a header carrying the app version code and engine version, sends "findService", and
 * turns each DiscoverResult into a ServiceResponse through the convert overloads.
 * queryDomainEnable and queryServicePkgMeta hand their request work to closure objects passed to
 * withTimeoutOrNull. In all three, a null result from withTimeoutOrNull becomes a ResultEntity
 * with MSG_TIME_OUT and code -1, so callers get a value rather than an exception when the timeout
 * elapses.
 */
package com.garsatia.server.connect.ploy.http

import android.annotation.SuppressLint
import android.util.Log

import com.google.gson.JsonParser
import com.oplus.onet.mm.model.common.ErrorCode
import com.oplus.onet.mm.model.common.MMHeader
import com.oplus.onet.mm.model.ums.DiscoverOption
import com.oplus.onet.mm.model.ums.DiscoverResult
import com.oplus.onet.mm.model.ums.QueryDomainResult
import com.oplus.onet.mm.model.ums.ServicePkgMetaInfo
import com.oplus.onet.mmsdk.ServiceClient
import com.oplus.onet.mmsdk.interfaces.callback.ResultCallback
import com.oplus.onet.mmsdk.utils.SdkUtils
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.oplus.ums.common.utils.JsonUtils2 as JsonUtils
import com.oplus.ums.common.logger.LogUtils2.Companion.logD
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.content.sdk.StaticSdk

import kotlin.coroutines.resume

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

import context.AppContextHolder

/**
 * 实现Meta-manager调用
 * createHeader 创建Header
 * findSeedlingService 批量查询服务
 * queryDomainEnable 查询细分域是否可用
 * convert 实体转化
 * queryServicePkgMeta 查询服务包Meta信息
 */
object MetaManagerImpl {
    private const val TAG = "MetaManagerImpl"

    /**
     * Header key names that createHeader fills in, with the engine version and the app version
     * code respectively.
     */
    private const val KEY_X_ENGINE_VERSION = "x-engine-version"
    private const val KEY_X_UMS_VERSION = "x-ums-version"

    /**
     * Milliseconds; the same limit applies to every suspend function in this object.
     */
    private const val DEFAULT_TIMEOUT = 1000L
    private const val MSG_COVERT_ERROR = "convert error"
    /**
     * Unlike the other message constant this one is not private; every suspend function here puts
     * it in the ResultEntity it returns once the timeout elapses.
     */
    const val MSG_TIME_OUT = "timeout"

    /**
     * Created once, on first access to this object, from the application context and then shared
     * by all requests; the annotation silences the lint warning about a static field holding a
     * Context-based instance.
     */
    @SuppressLint("StaticFieldLeak")
    internal val serviceClient: ServiceClient = ServiceClient.getInstance(AppContextHolder.instance.getContext())

    /**
     * Builds a new header on each call, with both versions stored as strings, for example a
     * versionCode of 57 becomes "57" under x-ums-version.
     */
    internal fun createHeader(): MMHeader {
        val header = MMHeader()
        val appVersion = AppContextHolder.instance.getAppInfo().versionCode
        logD(TAG, "appVersion: $appVersion")
        val engineVersion = StaticSdk.engineVersion
        CardConfigHelper2.logMessage("engineVersion: ", engineVersion.toString(), TAG)
        header.put(KEY_X_UMS_VERSION, appVersion.toString())
        header.put(KEY_X_ENGINE_VERSION, engineVersion.toString())
        return header
    }

    /**
     * 批量查询服务
     */
    suspend fun findSeedlingService(
        params: List<ServiceRequest>
    ): ResultEntity<List<ServiceResponse>> {

        // Every call is bounded by DEFAULT_TIMEOUT (1000 ms); if neither callback resumes in time,
        // the block yields null and the caller gets a ResultEntity with MSG_TIME_OUT and code
        // -1 instead of suspending indefinitely.
        return withTimeoutOrNull(DEFAULT_TIMEOUT) {
            // Each callback below must resume exactly once. If the timeout cancels this
            // continuation first, a later resume from the callback is ignored by
            // CancellableContinuation.
            suspendCancellableCoroutine { continue0uation ->

                logD(TAG, "findSeedlingService in ")
                // Used only in log lines, to match the start and end of one call.
                val startTime = System.currentTimeMillis()

                logD(TAG, "findSeedlingService startTime: $startTime ")


                // Keeps the order of params; an empty list still produces a request, carrying an
                // empty option list.
                val discoverOptions = params.map {
                    DiscoverOption().apply {
                        servicePkgId = it.servicePkgId
                        action = it.actions
                        domain = it.subdomain
                    }
                }
                logD(TAG, "DiscoverOptions :$discoverOptions")

                val header = createHeader()
                Log.d("[MetaManagerSDK]:ServiceClient", "findService")
                // The options go out as a JSON string, and the result arrives in exactly one of
                // the two callbacks.
                serviceClient.requestData(
                    "findService",
                    header,
                    SdkUtils.toJson2(discoverOptions),
                    object : ResultCallback<List<DiscoverResult>> {
                        override fun onSuccess(t: List<DiscoverResult>?) {
                            logD(TAG, "findSeedlingService onSuccess :$t")
                            // runCatching catches any exception thrown while converting, such as a
                            // failing field mapping inside convert. A null list from the service
                            // counts as an empty, successful result.
                            val result: kotlin.Result<List<ServiceResponse>> =
                                kotlin.runCatching {
                                    t?.map { result ->
                                        convert(result)
                                    } ?: emptyList()
                                }

                            // A conversion exception is reported as MSG_COVERT_ERROR with code
                            // -1; the return keeps the success path below from resuming the same
                            // continuation a second time.
                            result.exceptionOrNull()?.let {
                                logD(TAG, "findSeedlingService convert error : ${it.message},startTime $startTime")
                                continue0uation.resume(ResultEntity(message = MSG_COVERT_ERROR, code = -1))
                                return
                            }

                            logD(TAG, "findSeedlingService convert :$result")

                            // At this point the result is known to be a success, so the empty-list
                            // default is never used.
                            val resultEntity = ResultEntity<List<ServiceResponse>>().apply {
                                data = result.getOrDefault(emptyList())
                            }

                            logD(TAG, "findSeedlingService end startTime $startTime")
                            continue0uation.resume(resultEntity)
                        }

                        override fun onFailed(errorCode: ErrorCode?) {
                            logD(TAG, "findSeedlingService onFailed:$errorCode")
                            logD(TAG, "findSeedlingService end startTime: $startTime")
                            // A null errorCode still resumes the caller, with an empty message and
                            // code -1.
                            continue0uation.resume(ResultEntity(message = errorCode?.message ?: "", code = -1))
                        }
                    })
            }
        } ?: ResultEntity(message = MSG_TIME_OUT, code = -1)
    }

    /**
     * 查询细分域是否可用
     */
    suspend fun queryDomainEnable(
        params: List<QueryRequest>
    ): ResultEntity<List<QueryResponse>> {

        // MetaManagerImplQueryDomainEnableClosure2 is built from params and run under the same
        // 1000 ms limit. A null from withTimeoutOrNull falls back to the timeout entity.
        return withTimeoutOrNull(DEFAULT_TIMEOUT, MetaManagerImplQueryDomainEnableClosure2(params))
            ?: ResultEntity(message = MSG_TIME_OUT, code = -1)
    }

    /**
     * A null domain becomes an empty string, but null servicePkgs stays null rather than becoming
     * an empty list; each present package goes through the private ServicePkg overload.
     */
    internal fun convert(result: QueryDomainResult): QueryResponse {
        return QueryResponse(
            subdomain = result.domain ?: "",
            cloudStatus = result.status,
            servicePkgs = result.servicePkgs?.map { convert(it) }?.toMutableList(),
        )
    }

    /**
     * size is always null here. useSoftware is serialized to JSON and parsed back into a generic
     * JSON tree, and a null stays null. The two version fields are widened with toLong.
     */
    private fun convert(servicePkg: QueryDomainResult.ServicePkg): ServicePkg {
        return ServicePkg(
            servicePkgId = servicePkg.servicePkgId ?: "", // 服务包ID
            servicePkgVersion = servicePkg.servicePkgVersion.toLong(), // 服务包版本
            type = servicePkg.type ?: "",
            size = null,
            useSoftware = servicePkg.useSoftware?.let { JsonParser.parseString(JsonUtils.toJson(it)) },
            hostPkgName = servicePkg.hostPkgName ?: "",
            hostCompName = servicePkg.hostCompName ?: "",
            minHostVersion = servicePkg.minHostVersion.toLong(),
        )
    }

    /**
     * The three nested objects are copied into local types by writing them to JSON and reading
     * them back, and each one stays null when the source is null. cards is mapped directly, with
     * no null check.
     */
    internal fun convert(result: DiscoverResult): ServiceResponse {

        val supportHardware = result.supportHardware?.let {
            JsonUtils.fromJson(SupportHardware::class.java, JsonUtils.toJson(result.supportHardware))
        }

        val useSoftware = result.useSoftware?.let {
            JsonUtils.fromJson(UseSoftware::class.java, JsonUtils.toJson(result.useSoftware))
        }
        val interactive = result.interactive?.let {
            JsonUtils.fromJson(Interactive::class.java, JsonUtils.toJson(result.interactive))
        }
        return ServiceResponse(
            serviceId = result.servicePkgId, // 服务包ID
            version = result.servicePkgVersion.toLong(),
            url = result.url,
            srcType = result.type,
            name = result.name,
            domain = result.domain,
            action = result.action,
            supportHardware = supportHardware,
            useSoftware = useSoftware,
            cards = result.cards.map { convert(it) },
            interactive = interactive,
            accessControl = result.accessControl,
        )
    }

    /**
     * Copies the card field by field; the only renaming is refCardCode to refCardId.
     */
    private fun convert(card: DiscoverResult.Card): CardResponse {
        return CardResponse(
            hostPkgName = card.hostPkgName,
            hostCompName = card.hostCompName,
            minHostVersion = card.minHostVersion,
            supportSize = card.supportSize,
            size = card.size,
            refCardId = card.refCardCode
        )
    }

    /**
     * Null string fields become empty strings.
     */
    internal fun convert(servicePkgMetaInfo: ServicePkgMetaInfo): MetaDataInfo {
        // servicePkgVersion is widened with toLong, so MetaDataInfo keeps the same numeric value.
        return MetaDataInfo(
            servicePkgId = servicePkgMetaInfo.servicePkgId ?: "",
            servicePkgVersion = servicePkgMetaInfo.servicePkgVersion.toLong(),
            fileName = servicePkgMetaInfo.fileName ?: "",
            fileUrl = servicePkgMetaInfo.fileUrl ?: "",
            fileHash = servicePkgMetaInfo.fileHash ?: "",
            url = servicePkgMetaInfo.url ?: ""
        )
    }

    /**
     * 查询服务包Meta信息
     */
    suspend fun queryServicePkgMeta(
        servicePkgId: String,
        servicePkgVersion: Int
    ): ResultEntity<MetaDataInfo> {

        // Same shape as queryDomainEnable: the closure is built from the package id and version,
        // and a timeout or null result yields the MSG_TIME_OUT entity with code -1.
        return withTimeoutOrNull(
            DEFAULT_TIMEOUT,
            MetaManagerImplQueryServicePkgMetaClosure2(servicePkgId, servicePkgVersion)
        ) ?: ResultEntity(message = MSG_TIME_OUT, code = -1)
    }

}
