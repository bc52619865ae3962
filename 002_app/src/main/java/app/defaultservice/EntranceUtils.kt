/*
 * Helpers for the card entrance path: they keep the requested card sizes that the engine's size
 * map supports and hash them into a key, build the JSON init string handed to a card, and report
 * creation failures to the entrance callback, the host app's content provider and statistics
 * tracking. Most branches compare entranceSdkVersionCode with 1001000, or 1001010 for extra
 * failure fields. Below that version they fall back to a single size, raw UI strings and
 * message-only callbacks. Init data flows from getCardInitData into buildInitData, which may call
 * resolvePageId and then buildIntentInitData to wrap the result. uriToByteArray stands apart and
 * reads a provider file fully into memory.
 */
package app.defaultservice

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.ArrayMap
import app.dispatch.DispatchersUtil2
import seedling.CardViewModel
import garsatia.app.bean.Entrance as SeedlingEntrance
import app.gallavel.EngineViewProxy
import device.DeviceCheck
import com.oplus.seedling.common.HashUtils
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.sdk.entity.CardCreateErrorBean
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import statistics.StatisticsTrackUtil2
import ulestatus.UleLoadStatusBean
import java.io.ByteArrayOutputStream
import java.io.IOException

object EntranceUtils {
    // 卡片门户对应的版本号
    @JvmStatic
    val entranceSdkVersionCode: Int = SeedlingSdkInternal.entranceSdkVersionCode

    @JvmStatic
    fun filterSupportedCardSizes(intent: SeedlingIntent): List<Int> {
        // Below 1001000 only the single cardSize is considered. The result keeps the intent's
        // order and any duplicates and drops sizes absent from the engine's size map, so it can be
        // empty.
        val cardSizes = if (entranceSdkVersionCode >= 1001000) {
            intent.cardSizeList
        } else {
            listOf(intent.cardSize)
        }
        return cardSizes.filter { EngineViewProxy.getCardSizeMap().containsKey(it) }
    }

    @JvmStatic
    fun getCardSizeKey(intent: SeedlingIntent): String {
        val cardKeys = filterSupportedCardSizes(intent)
        // Equal keys come only from the same supported sizes in the same order.
        return buildCardSizeDigest(cardKeys)
    }

    @JvmStatic
    fun buildCardSizeDigest(sizes: List<Int>): String {
        // For sizes [2, 4] mapped to values a and b, the list prints as "[2-a, 4-b]" before
        // hashing, so reordering the sizes or changing a map value changes the digest; a size
        // missing from the map contributes "n-null".
        val sizeDigest = sizes.map { "$it-${EngineViewProxy.getCardSizeMap()[it]}" }
        return HashUtils.hash(sizeDigest.toString())
    }

    /** 获取卡片的初始化数据 */
    @JvmStatic
    fun getCardInitData(
        serviceId: String?,
        cardViewModel: CardViewModel,
        createOption: ArrayMap<String, Any>?,
        cardUniqueKey: String
    ): String? {
        // Newer entrance versions get the wrapped JSON with options. Older ones receive the raw UI
        // data bytes decoded as UTF-8, or null when there is no UI data, and createOption is
        // ignored.
        return if (SeedlingSdkInternal.entranceSdkVersionCode >= 1001000) {
            val value = cardViewModel.getUiData()?.getData()
            buildInitData(serviceId, value, createOption, cardUniqueKey)
        } else {
            cardViewModel.getUiData()?.getData()?.let { value ->
                String(value, Charsets.UTF_8)
            }
        }
    }

    @JvmStatic
    fun buildInitData(
        serviceId: String?,
        value: ByteArray?,
        createOption: ArrayMap<String, Any>?,
        cardUniqueKey: String
    ): String? {
        // Existing card UI data takes precedence and is returned as-is, without any pageId
        // wrapping.
        if (value != null) {
            val data = value.let { String(it, Charsets.UTF_8) }
            SDPLog.i("Utils", "$cardUniqueKey,getInitData, CardUIData!=null,value.data=", extra = data)
            return data
        }
        if (null != createOption) {
            try {
                // systemInitData:{"initData":{...}}
                val systemInitData = createOption["systemInitData"].toString()
                val jsonObject = JSONObject(systemInitData)
                // 未指定 pageId 时根据 serviceId 补充
                var pageId = createOption["pageId"]?.toString()
                if (pageId == null) {
                    pageId = resolvePageId(serviceId, cardUniqueKey)
                }
                // optString yields an empty string when initData is absent.
                val initData = jsonObject.optString("initData")
                val result = buildIntentInitData(initData, pageId)
                SDPLog.i("Utils", "$cardUniqueKey,getInitData, data=", extra = result ?: "")
                return result
            } catch (throwable: Throwable) {
                SDPLog.i(
                    "Utils", "$cardUniqueKey,getInitData error, message = " + throwable.message
                )
                // 解析失败时仅带 pageId 再构建一次
                try {
                    val pageId = createOption["pageId"]?.toString()
                    SDPLog.i(
                        "Utils", "$cardUniqueKey,getInitData again, pageId = $pageId",
                    )
                    // The fallback drops initData entirely. The result is either a pageId-only
                    // wrapper with "ui_data":null, or null when no pageId resolves.
                    return buildIntentInitData(null, pageId ?: resolvePageId(serviceId, cardUniqueKey))
                } catch (e2: Throwable) {
                    SDPLog.i(
                        "Utils", "$cardUniqueKey,getInitData again error, message = $e2"
                    )
                    return null
                }
            }
        }
        // Reached only when both the UI data and createOption are null.
        SDPLog.i(
            "Utils", "$cardUniqueKey,optionData is null"
        )
        return null
    }

    @JvmStatic
    private fun resolvePageId(serviceId: String?, cardUniqueKey: String): String? {
        SDPLog.d("Utils", "$cardUniqueKey,checkIfAddPageId, serviceId = $serviceId")
        // Only this single serviceId on an OS reported above 15 gets a page. Every other case
        // returns null, which leaves the options block out of the init JSON.
        if (serviceId == "536877566") {
            val osVersionAbove15 = DeviceCheck.isAboveOS15()
            SDPLog.d("Utils", "$cardUniqueKey,checkIfAddPageId, osVersionAbove15 = $osVersionAbove15")
            if (osVersionAbove15) {
                return "pages/indexOS15"
            }
        }
        return null
    }

    @JvmStatic
    fun buildIntentInitData(initData: String?, pageId: String?): String? {
        SDPLog.v("Utils", "getIntentInitData pageId:$pageId", sensitiveMsg = "initData:$initData")
        // initData is spliced in unquoted, so it must already be JSON text. With pageId "p" and
        // initData {"a":1} the result is {"options":{"pageId":"p"},"ui_data":{"a":1}}, and a null
        // initData prints as the JSON literal null.
        if ((initData == null) && (pageId == null)) return null

        // {"options":{"pageId":pageId},"ui_data":initData}
        return if (null != pageId) {
            "{\"options\":{\"pageId\":\"$pageId\"},\"ui_data\":$initData}"
        } else {
            "{\"ui_data\":$initData}"
        }
    }

    /**
     * 判断cardSizeList引擎类型是否仅有一种
     * 不能同时包含轻量引擎和标准引擎的尺寸
     */
    @JvmStatic
    fun isCardSizeListConsistent(intent: SeedlingIntent): Boolean {
        // Older entrances send no size list, so there is nothing to check for mixing.
        val sdkVersion = entranceSdkVersionCode
        if (sdkVersion < 1001000) {
            val errorMessage = "isContainOnlyOneKindEngineSize sdkVersion:$sdkVersion, is not support fluid cloud, not need to check size, just return true"
            SDPLog.i("Utils", errorMessage)
            return true
        }
        val cardSizeList = intent.cardSizeList
        // Sizes found in neither map count toward neither engine, and an empty list passes.
        val containLiteEngine =
            cardSizeList.any { EngineViewProxy.getLiteCardSizeMap().containsKey(it) }
        val containStandardEngine =
            cardSizeList.any { EngineViewProxy.getStandardCardSizeMap().containsKey(it) }
        if (containLiteEngine && containStandardEngine) {
            val errorMessage = "isContainOnlyOneKindEngineSize error, cardSizeList:$cardSizeList, a seedlingIntent forbids containing both lite and standard cardSize"
            SDPLog.e("Utils", errorMessage)
            return false
        }
        return true
    }

    /**
     * 回复卡片甩Launcher失败，卡片不可用
     * @param errorCode 程序错误码
     * @param errorMsg 错误信息
     * @param callback 接口回调
     */
    @JvmStatic
    fun replyStartSeedlingFailToEntrance(
        uleLoadStatusBean: UleLoadStatusBean, errorCode: Int, errorMsg: String, callback: SeedlingCallback
    ) {
        val message = "replyStartSeedlingFailToEntrance, $errorMsg"
        SDPLog.w("Utils", message)
        /*
         * 错误码回调。门户版本 1001000 及以上支持带错误码的回调
         */
        if (entranceSdkVersionCode >= 1001000) {
            try {
                callback.onFailed(errorCode, errorMsg)
            } catch (e: Throwable) {
                val incompatibleMessage = "$message, maybe version is not compatible, msg:${e.message}"
                SDPLog.w("Utils", incompatibleMessage)
            }
        } else {
            callback.onFailed(errorMsg)
        }
        // The error message is hashed before it is stored in the status bean, while the code is
        // kept as text.
        uleLoadStatusBean.sdkErrorCode = errorCode.toString()
        uleLoadStatusBean.sdkErrorMsg = HashUtils.hash(errorMsg)
        reportUleLoadStatus(uleLoadStatusBean)
    }

    @JvmStatic
    fun replyStartSeedlingFailToHost(cardCreateErrorBean: CardCreateErrorBean, entrance: SeedlingEntrance) {
        SDPLog.i("Utils", "replyStartSeedlingFailToHost $cardCreateErrorBean")
        SDPLog.i("Utils", "replyStartSeedlingFailToHost entrance:$entrance")
        val packageName: String = cardCreateErrorBean.getPackageName()
        // The provider authority is derived from the package name, so no host can be addressed
        // without it.
        if (packageName.isEmpty()) {
            SDPLog.i(
                "Utils", "replyStartSeedlingFailToHost" + " packageName isEmpty"
            )
            return
        }

        // A fresh IO scope is created on each call and the function returns at once. The provider
        // call runs asynchronously and its outcome is only logged.
        val coroutineScope = CoroutineScope(DispatchersUtil2.getIoDispatcher())
        coroutineScope.launch {

            // 定义授权
            val authority = packageName + ".card.event.provider"
            val tag = "replyStartSeedlingFailToHost"
            try {
                SDPLog.i(
                    "Utils", "$tag authority = $authority"
                )
                val extras = Bundle().apply {
                    putInt("errorCode", cardCreateErrorBean.getErrorCode())
                    putString("errorMsg", cardCreateErrorBean.getErrorMsg())
                    putInt("entranceType", entrance.entranceType)
                    putString("entranceName", entrance.name)
                    // 门户版本 1001010 及以上才携带 serviceId 和 instanceId
                    if (entranceSdkVersionCode >= 1001010) {
                        putString("serviceId", cardCreateErrorBean.getServiceId())
                        // instanceId is added only when the bean supplies a non-null value.
                        cardCreateErrorBean.getInstanceId()?.let { putLong("instanceId", it) }
                    } else {
                        SDPLog.i(
                            "Utils", "$tag entranceSdkVersion:$entranceSdkVersionCode is below FLUID_CLOUD_FEATURE_VERSION_1_1_10"
                        )
                    }
                }
                SDPLog.i(
                    "Utils", "$tag extras = $extras"
                )
                // A null contextProxy and a missing provider both end here, and the report is
                // abandoned after logging.
                val providerClient = SeedlingSdkInternal.contextProxy?.acquireClient(authority)
                if (providerClient == null) {
                    SDPLog.i(
                        "Utils", "$tag acquireUnstableContentProviderClient error." + "because providerClient is null"
                    )
                    return@launch
                }
                SDPLog.i(
                    "Utils", "$tag, execute call provider"
                )
                // use closes the provider client after the single "cardException" call.
                providerClient.use {
                    it.call("cardException", null, extras)
                }
            } catch (e: Throwable) {
                // Any failure inside the coroutine, including the provider call, is caught and
                // logged without the exception details.
                SDPLog.i(
                    "Utils", "$tag callProvider error"
                )
            }
        }

    }

    @JvmStatic
    fun reportUleLoadStatus(uleLoadStatusBean: UleLoadStatusBean) {
        // Each call uploads one tech track event named "ule_load_status", with the bean's fields
        // as a map.
        StatisticsTrackUtil2.uploadTechTrack(
            SeedlingSdkInternal.sAppContext,
            "ule_load_status",
            uleLoadStatusBean.toMap()
        )
    }

    /**
     * 读取 uri 对应的文件内容，读取长度与 statSize 不一致时通过 lengthError 回调
     */
    @JvmStatic
    fun uriToByteArray(context: Context, uri: Uri, lengthError: ((Long, Int) -> Unit)?): ByteArray? {
        var fileInputStream: ParcelFileDescriptor.AutoCloseInputStream? = null
        var outByteArrayStream: ByteArrayOutputStream? = null
        try {
            // A uri with no authority is treated the same as one with an empty authority.
            val authority = uri.authority ?: ""
            if (authority.isEmpty()) {
                SDPLog.e(
                    "Utils", "uriToByteArray" + " fail, because authority is empty. $uri"
                )
                return null
            }
            val providerClient = context.contentResolver.acquireUnstableContentProviderClient(authority)
            if (providerClient == null) {
                SDPLog.e(
                    "Utils", "uriToByteArray fail, because providerClient is null. $authority"
                )
                return null
            }
            var parcelFileDescriptor: ParcelFileDescriptor?
            providerClient.use {
                // use closes the client when the block returns, while the returned descriptor is
                // still read below.
                parcelFileDescriptor = it.openFile(uri, "r")
            }
            // A null descriptor is logged and the read is abandoned with a null result.
            if (parcelFileDescriptor == null) {
                SDPLog.e(
                    "Utils", "uriToByteArray parcelFileDescriptor is null. $uri"
                )
                return null
            }
            // A statSize of -1, meaning unknown, will trigger lengthError whenever any bytes are
            // read.
            val parcelFileDescriptorStatSize = parcelFileDescriptor?.statSize ?: 0L
            // Closing this stream also closes the descriptor, and the finally block relies on
            // that.
            fileInputStream = ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor)

            outByteArrayStream = ByteArrayOutputStream()
            // Reads in 1024-byte chunks until read returns -1. Every byte ends up in memory, so
            // memory use grows with the file size.
            val buffer = ByteArray(1024)
            var length = fileInputStream.read(buffer)
            while (length != -1) {
                outByteArrayStream.write(buffer, 0, length)
                length = fileInputStream.read(buffer)
            }
            outByteArrayStream.flush()
            SDPLog.i(
                "Utils", "uriToByteArray," + " parcelFileDescriptor.statSize: $parcelFileDescriptorStatSize" + " outByteArraySize:${outByteArrayStream.size()}"
            )
            // 实际读取长度与 statSize 不一致时回调
            if (outByteArrayStream.size().toLong() != parcelFileDescriptorStatSize
                && lengthError != null) {
                // For a statSize of 100 and 80 bytes read, the callback gets (100, 80). The bytes
                // are returned either way.
                lengthError(parcelFileDescriptorStatSize, outByteArrayStream.size())
            }
            return outByteArrayStream.toByteArray()
        } catch (e: IOException) {
            SDPLog.e("Utils", "uriToByteArray error", throwable = e)
            return null
        } finally {
            fileInputStream?.close()
            outByteArrayStream?.close()
        }
    }
}
