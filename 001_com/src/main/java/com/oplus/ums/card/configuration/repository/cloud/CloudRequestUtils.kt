/*
 * Builds the headers and JSON body for the cloud card group request. buildRequestBody asks
 * isFullRequest whether to send null versions (full fetch) or the stored versions (increment),
 * then serializes with Gson. buildHeaders starts from CommonHeader and, when seeding cards are
 * supported, adds the UMS version and a seedling engine version read from a content provider.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import com.oplus.ums.card.configuration.data.entity.CardGroupRequestBody
import com.oplus.ums.card.configuration.repository.local.impl.LocalSeedingUtil
import com.oplus.ums.card.middle.request.CommonHeader
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlin.jvm.JvmStatic
import okhttp3.MediaType
import com.oplus.ums.card.common.proxy.ProxyStringSupplier
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 请求Web数据工具类
 */
object CloudRequestUtils {
    /**
     * Built once on first use; buildRequestBody casts its value to MediaType.
     */
    @JvmField
    val lazyProxy = lazy(ProxyStringSupplier(1))


    /**
     * 请求体body
     */
    @JvmStatic
    fun buildRequestBody(triggerType: Int): RequestBody {
        val webRequestBody = if (isFullRequest(triggerType)) {
            CardLogger.printChunkedLog("RetrofitUtils", "webRequest full data", false)
            CardGroupRequestBody(
                dataVersion = null,
                localData = null
            )
        } else {
            CardLogger.printChunkedLog("RetrofitUtils", "webRequest increment data", false)
            // A stored local version that is not numeric becomes null via toLongOrNull, e.g. "42"
            // gives 42 but "abc" leaves dataVersion null.
            CardGroupRequestBody(
                dataVersion = CloudCardConfigTableAdapter.cloudCardDao
                    .getLocalVersion()?.toLongOrNull(),
                localData = CloudCardConfigTableAdapter.cloudCardDao.getNebulaVersion()
            )
        }
        val webRequestBodyJson = JsonUtils.getGson().toJson(webRequestBody)
        CardLogger.debugLazy("RetrofitUtils", { "webRequestBodyJson $webRequestBodyJson" })
        // The first call initialises lazyProxy; later calls reuse the same value.
        return webRequestBodyJson.toRequestBody(lazyProxy.value as MediaType)
    }

    /**
     * 请求头header
     */
    @JvmStatic
    fun buildHeaders(): MutableMap<String, String> {
        // Copied into a mutable map so the seeding entries can be added without touching what
        // CommonHeader returned.
        val headers = CommonHeader().buildHeaders().toMutableMap()
        if (LocalSeedingUtil.isSupportSeedingCard()) {
            // The long version is narrowed with toInt, so a value beyond Int range keeps only its
            // low 32 bits.
            val umsVersion = CommonUtils.getPackageLong("com.oplus.garsatia.ums").toInt()
            headers["umsversion"] = umsVersion.toString()
            // 通过ContentProvider读取seedling引擎版本，失败时为空字符串
            var engineVersion = ""
            // Any exception from the provider lookup is caught and logged, leaving engineVersion
            // empty so the header is still written.
            runCatching {
                val contentResolver = LocalSeedingUtil.context.contentResolver
                val uri = LocalSeedingUtil.engineVersionUri
                // Client and cursor are both closed by use; queried is null only when no client
                // was acquired or the query returned no cursor.
                val queried = contentResolver.acquireUnstableContentProviderClient(uri)?.use { client ->
                    client.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // Only the first row's "result" column is read; an empty cursor leaves
                            // the value unchanged.
                            engineVersion = cursor.getString(cursor.getColumnIndex("result"))
                        }
                    }
                }
                if (queried == null) {
                    CardLogger.warn("SeedingUtil", "takeSeedingCardUriPermission cursor is null")
                }
            }.onFailure {
                CardLogger.error("SeedingUtil", "takeSeedingCardUriPermission error", it)
            }
            CardLogger.debug("SeedingUtil", "getSeedlingEngineVersion $engineVersion")
            // Written even when the read failed, so the header is always present once seeding is
            // supported.
            headers["seedlingengineversion"] = engineVersion
        }
        CardLogger.debugLazy("RetrofitUtils", { "webRequestHeaders $headers" })
        return headers
    }

    /**
     * 是否需要完整请求
     */
    @JvmStatic
    fun isFullRequest(triggerType: Int): Boolean {
        // Trigger types 16 and 17 force a full request before any stored state is read.
        val isTimerTriggerType = triggerType == 17 ||
            triggerType == 16
        CardLogger.debugLazy("RetrofitUtils", { "triggerType: $triggerType, needFullRequest: $isTimerTriggerType" })
        if (isTimerTriggerType) {
            return true
        }
        val lastSdkVer = CloudCardConfigTableAdapter.cloudCardDao.getSeedlingVersion()
        CardLogger.debugLazy("RetrofitUtils", { "isNeedFullRequest isSdkUpdated lastSdkVer: $lastSdkVer, curSdkVer: 1006192" })
        // An incremental request is possible only when the stored seedling version equals 1006192;
        // any other value, e.g. 1006191, falls through to return true.
        if (lastSdkVer == "1006192") {
            val curLocalStr = ConfigUtils.getLocale().toString()
            val lastLoadLocalStr = CloudCardConfigTableAdapter.cloudCardDao
                .getCloudVersion()
            CardLogger.debugLazy("RetrofitUtils", { "isLocalChanged curLocalStr: $curLocalStr, lastLoadLocalStr: $lastLoadLocalStr" })
            // With the version matching, a changed locale forces a full request, e.g. stored
            // "zh_CN" and current "en_US" gives true.
            return curLocalStr != lastLoadLocalStr
        }
        return true
    }
}
