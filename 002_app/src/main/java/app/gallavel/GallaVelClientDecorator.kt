/*
 * Implements GallaVelClient by passing engine events on to the callbacks given to the constructor
 * and to shared helpers. Image requests are sent to a coroutine loader on the IO dispatcher,
 * chosen by the prefix of src. Deep-link and message events become SeedlingActivityInfo or
 * SeedlingProviderInfo objects and go to ClickHelper through SeedlingSdkInternal.contextProxy.
 * Frame and blur events go straight to their callbacks. clickIntents is parsed once at
 * construction and reused for every deep-link dispatch. The only mutable state is
 * loadFailureReported, which lets a failure reach loadResultCallback just once per instance.
 */
package app.gallavel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.ArrayMap
import android.view.View
import app.click.ClickHelper
import app.click.SeedlingActivityInfo
import card.click.SeedlingProviderInfo
import app.defaultservice.StackTraceFormatter
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import elveto.ElveToEventData as SeedlingInfo
import app.intent.ParseUtil
import logging.LogHelper.Companion.debug
import logging.LogHelper.Companion.error
import logging.LogHelper.Companion.info
import logging.LogHelper.Companion.verbose
import logging.LogHelper.Companion.warning
import seedling.EngineType
import garsatia.app.bean.Entrance as SeedlingEntrance
import garsatia.decision.statistics.StatisticsManager
import statistics.StatisticsTrackUtil2 as StatisticsTrackUtil
import app.uri.UriHelper
import com.oplus.seedling.common.toReportName
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.sdk.SeedlingSdk
import garsatia.decision.StatisticsBean
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class GallaVelClientDecorator(
    override val viewTag: String,
    private val engineType: EngineType,
    internal val context: Context,
    internal val upkEntity: UpkEntity,
    private val interceptor: (List<Intent>, View?) -> Boolean,
    internal val entrance: Int,
    private val loadResultCallback: (Boolean, Int?, String, UTraceContext?) -> Unit,
    private val firstFrameCallback: (View?) -> Unit,
    private val requestBlurCallback: (View, Boolean, Map<String, Any>?) -> Boolean,
    private val cardUniqueKey: String
) : GallaVelClient {

    /**
     * Record whether the [GallaVelClient.onLoadPageFailed] has been reported.
     *
     * @see GallaVelClient.onLoadPageFailed
     * */
    private var loadFailureReported = false

    /**
     * Log tag used by most methods here: EngineType.STANDARD gives "StandardClient", and every
     * other engine type gives "LiteClient".
     */
    private val clientName: String = if (engineType == EngineType.STANDARD) STANDARD_CLIENT else LITE_CLIENT

    /**
     * Built once at construction, with a null serviceId turned into an empty string; it is the
     * info passed to ParseUtil when clickIntents is parsed.
     */
    val serviceInfo: SeedlingInfo = SeedlingInfo(serviceId = upkEntity.serviceId ?: "", entrance = entrance, aldeVikCode = upkEntity.versionCode)
    /**
     * Parsed eagerly, so construction runs ParseUtil on the click JSON; the resulting list is
     * handed to every ClickHelper.startMultistageActivity call in sendDeepLinkEvents.
     */
    val clickIntents: List<Intent> =
        ParseUtil.parseClickJson(upkEntity.clickJsonString, serviceInfo, cardUniqueKey = cardUniqueKey)

    /**
     * Parses src as a Uri; only when contextProxy and its userId are both non-null is the uri
     * passed through UriHelper.addUserId, otherwise the parsed uri is returned as is.
     */
    private fun createTargetImageUri(
        src: String,
    ): Uri {

        val targetUri: Uri = Uri.parse(src)
        val userId: Int? = SeedlingSdkInternal.contextProxy?.userId
        SDPLog.debug(
            clientName,
            "createTargetImageUri, userId:$userId, userInfo:${targetUri.userInfo}"
        )
        return userId?.let {
            UriHelper.addUserId(targetUri, it)
        } ?: targetUri
    }

    /**
     * Launches in a new scope on the IO dispatcher, so the caller returns at once and the callback
     * fires later on a background thread; permission is granted for cardKey before the load
     * starts, so the loader can read the uri.
     */
    private fun dealWithContent(
        src: String,
        callback: ImageDataCallback?,
        cardKey: String
    ) {
        CoroutineScope(DispatchersUtil.getIoDispatcher()).launch {
            try {
                val targetUri: Uri = createTargetImageUri(src)
                UriHelper.grantPermission(context, targetUri, cardKey)
                // 10 * 1000L is 10000 ms; on timeout withTimeoutOrNull returns null instead of
                // throwing, so the callback gets null and isSucceed is false, the same as for an
                // empty array.
                val timeoutDuration = 10 * 1000L
                val byteArray = withTimeoutOrNull(timeoutDuration, UriByteArrayLoader(this@GallaVelClientDecorator, targetUri))
                val isSucceed = byteArray != null && byteArray.isNotEmpty()
                SDPLog.info(
                    clientName,
                    "$cardKey,dealWithContent onRequestImageData isSucceed:$isSucceed, size:${byteArray?.size}, targetUri:$targetUri, $viewTag, callback is null?:${callback == null}"
                )
                callback?.onResult(byteArray)
            } catch (t: Throwable) {
                SDPLog.warning(
                    clientName,
                    "$cardKey,dealWithContent onRequestImageData isSucceed:false, src:$src, errorMsg:${t.message}, $viewTag, callback is null?:${callback == null}"
                )
                callback?.onResult(null)
                reportClientError(
                    upkEntity.serviceId,
                    entrance,
                    "onRequestImageData. type: URI. Exception",
                    StackTraceFormatter.format(clientName, t.stackTrace)
                )
            }
        }
    }

    private fun dealWithDrawable(
        src: String,
        callback: ImageDataCallback?,
        cardKey: String
    ) {
        CoroutineScope(DispatchersUtil.getIoDispatcher()).launch {
            try {
                val host = upkEntity.hostPackageName
                val resName = src.substringAfter("@drawable/")
                val timeoutDuration = 10 * 1000L
                val byteArray = withTimeoutOrNull(timeoutDuration, DrawableByteLoader(host.orEmpty(), resName))
                val isSucceed = byteArray != null && byteArray.isNotEmpty()
                SDPLog.info(
                    clientName,
                    "$cardKey,dealWithDrawable onRequestImageData isSucceed:$isSucceed, resName:$resName, host:$host, src:$src, $viewTag, callback is null?:${callback == null}"
                )
                callback?.onResult(byteArray)
            } catch (t: Throwable) {
                SDPLog.warning(
                    clientName,
                    "$cardKey,dealWithDrawable onRequestImageData isSucceed:false, src:$src, errorMsg:${t.message}, $viewTag, callback is null?:${callback == null}")
                callback?.onResult(null)
                reportClientError(
                    upkEntity.serviceId,
                    entrance,
                    "onRequestImageData. type: drawable. Exception",
                    StackTraceFormatter.format(clientName, t.stackTrace)
                )
            }
        }
    }

    /**
     * Sends one StatisticsBean for a click-replace message; only serviceId, the current timestamp
     * and the delayDismiss extra vary, while eventCode is fixed at 7 and exposeId, cardType,
     * exposeDuration and finalRank use the fixed values "" and -1.
     */
    private fun reportClickReplaceStatistics(delayDismiss: Long, serviceId: String) {
        val mapData = ArrayMap<String, Any>()
        mapData["delayDismiss"] = delayDismiss
        val statisticsBean = StatisticsBean(
            exposeId = "",
            serviceId = serviceId,
            timestamp = System.currentTimeMillis(),
            eventCode = 7,
            cardType = -1,
            exposeDuration = -1L,
            finalRank = -1,
            extras = mapData
        )
        SDPLog.info(
            clientName,
            "$cardUniqueKey,onSendMessageEvent,start report statistics for click replace,serviceId:${serviceId},delayDismiss:${delayDismiss}"
        )
        StatisticsManager.sInstance.reportStatistics(entrance, statisticsBean)
    }

    /**
     * Uploads a tech-track event; entrance is converted with toReportName, and the message and
     * serviceId keys are added only when non-null, so the map can hold just entrance and event.
     */
    internal fun reportClientError(
        serviceId: String?,
        entrance: Int,
        event: String,
        message: String?
    ) {
        StatisticsTrackUtil.uploadTechTrack(
            context,
            "seedlingsdk_ule_client_error",
            mutableMapOf<String, String>().apply {
                put("entrance", entrance.toString().toReportName())
                put("event", event)
                message?.let { put("message", it) }
                serviceId?.let { put("serviceId", it) }
            }
        )
    }

    /**
     * Wraps a single info in a list; a null info gives an empty list, which sendDeepLinkEvents
     * still forwards, so ClickHelper runs with clickIntents alone.
     */
    override fun onSendDeepLinkEvent(info: DeeplinkInfo?, view: View?) {
        val deeplinkInfos: MutableList<DeeplinkInfo?> = mutableListOf<DeeplinkInfo?>().apply {
            info?.let { add(it) }
        }
        SDPLog.info(clientName, "$cardUniqueKey,onSendDeepLinkEvent view=${view}")
        sendDeepLinkEvents(deeplinkInfos, view)
    }

    override fun onRequestImageData(src: String?, callback: ImageDataCallback?) {
        SDPLog.info(
            clientName,
            "$cardUniqueKey,onRequestImageData invoked from engine."
        )
        when {
            src?.startsWith("content://") == true -> {
                dealWithContent(src, callback, cardUniqueKey)
            }

            src?.startsWith("@drawable/") == true -> {
                dealWithDrawable(src, callback, cardUniqueKey)
            }

            else -> {
                SDPLog.info(
                    clientName,
                    "$cardUniqueKey,onRequestImageData isSucceed:false src is invalid:$src $viewTag"
                )
            }
        }
    }

    override fun onLoadPageFailed(reason: String?, errorCode: Int, ctx: String?) {
        SDPLog.error(
            clientName,
            "$cardUniqueKey,onLoadPageFailed ctx: $ctx"
        )
        // Only the first failure calls loadResultCallback(false, errorCode, viewTag, null); later
        // calls just log ctx, because nothing shown here resets the flag.
        if (!loadFailureReported) {
            loadFailureReported = true

            val failureMessage =
                "$cardUniqueKey,onLoadPageFailed, engineErrorCode = $errorCode, engineReason = $reason, viewTag = $viewTag"

            loadResultCallback.invoke(false, errorCode, viewTag, null)

            // report failure when load result is false
            SDPLog.error(
                clientName,
                failureMessage,
            )
        }
    }

    /**
     * @param deeplinkInfoList can be null or empty
     * */
    override fun sendDeepLinkEvents(
        deeplinkInfoList: List<DeeplinkInfo?>?,
        view: View?
    ) {
        // A fresh SeedlingInfo built from the same values as serviceInfo, with a null serviceId
        // again becoming an empty string.
        val seedlingInfo: SeedlingInfo =
            SeedlingInfo(
                serviceId = upkEntity.serviceId ?: "",
                entrance = entrance,
                aldeVikCode = upkEntity.versionCode
            )
        // True only when an init config exists and its isSupportAddParamsToIntent is true; a null
        // config gives false.
        val enabled = SeedlingSdk.getInitConfig()?.isSupportAddParamsToIntent == true
        if (!deeplinkInfoList.isNullOrEmpty()) {
            val activityInfoList = mutableListOf<SeedlingActivityInfo>()
            // Every entry, null ones included, becomes a SeedlingActivityInfo in list order; a
            // null entry leaves uri, params, data, packageName and flag null, while viewTag and
            // serviceId are still set.
            deeplinkInfoList.forEach {
                SDPLog.info(
                    clientName,
                    "$cardUniqueKey,onSendDeepLinkEvent, serviceId: ${upkEntity.serviceId}, packageName: ${it?.packageName}, " +
                            "deeplinkInfo: uri :${it?.uri}, data: ${it?.data}, params:${it?.params}, flags:${it?.flags}"
                )
                val activityInfo = SeedlingActivityInfo(
                    viewTag = viewTag,
                    serviceId = upkEntity.serviceId,
                    uri = it?.uri,
                    params = it?.params,
                    data = it?.data,
                    packageName = it?.packageName,
                    flag = it?.flags
                )
                activityInfoList.add(activityInfo)
            }
            // When contextProxy is null no activity is started and nothing is logged for it.
            SeedlingSdkInternal.contextProxy?.let {
                ClickHelper.startMultistageActivity(it, seedlingInfo,
                    activityInfoList, clickIntents, view, interceptor, cardUniqueKey, enabled)
            }
        } else {
            SDPLog.info(
                clientName,
                "$cardUniqueKey,onSendDeeplinkEventsList,deeplinkInfoList.isNullOrEmpty!"
            )
            // An empty or null list still calls startMultistageActivity, with no activity infos,
            // so the parsed clickIntents can still be used.
            SeedlingSdkInternal.contextProxy?.let {
                ClickHelper.startMultistageActivity(it, seedlingInfo, listOf(), clickIntents, view, interceptor,
                    cardUniqueKey, enabled)
            }
        }
    }

    /**
     * The provider call runs first and option parsing after it, in its own try, so bad options
     * never stop the provider call.
     */
    override fun onSendMessageEvent(messageInfo: MessageEventInfo?) {
        val options = messageInfo?.options
        val svId = upkEntity.serviceId
        SDPLog.info(
            clientName,
            "$cardUniqueKey,onSendMessageEvent, serviceId: ${svId}, versionCode: ${upkEntity.versionCode}, messageInfo: " +
                    "uri:${messageInfo?.uri}, params:${messageInfo?.params}, method:${messageInfo?.method}" +
                    "event:${messageInfo?.event}" + "options:$options"
        )
        val providerInfo: SeedlingProviderInfo =
            SeedlingProviderInfo(
                viewTag = viewTag,
                serviceId = svId,
                uri = messageInfo?.uri,
                params = messageInfo?.params,
                method = messageInfo?.method,
                hostPackageName = upkEntity.hostPackageName,
                aldeVikCode = upkEntity.versionCode,
                eventJson = messageInfo?.event
            )
        // Skipped silently when contextProxy is null; the options handling below still runs.
        SeedlingSdkInternal.contextProxy?.let {
            ClickHelper.callProvider(it, providerInfo, cardUniqueKey)
        }

        // For options {"delayDismiss":"300"}, optString gives "300" and toLong gives 300, which is
        // reported. A missing key gives "", so toLong throws; that exception and invalid JSON are
        // both caught and logged. A null serviceId skips the report.
        options?.let {
            if (it.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(it)
                    val delayDismiss = jsonObject.optString("delayDismiss")
                    val dissTime = delayDismiss.toLong()
                    svId?.let { id ->
                        reportClickReplaceStatistics(dissTime, id)
                    }
                } catch (t: Throwable) {
                    SDPLog.warning(
                        clientName,
                        "$cardUniqueKey,onSendMessageEvent parse options error:$t"
                    )
                }
            }
        }

    }

    /**
     * Reports success on every call; unlike onLoadPageFailed, there is no once-only guard, so it
     * can follow an earlier failure report.
     */
    override fun onReadyToDrawFirstFrame(ctx: String?) {
        SDPLog.verbose(
            clientName,
            "$cardUniqueKey,onReadyToDrawFirstFrame ctx: $ctx"
        )
        loadResultCallback.invoke(true, null, viewTag, null)
    }

    /**
     * Forwards the view, which may be null, to firstFrameCallback without further checks.
     */
    override fun onFirstFrame(ctx: String?, view: View?) {
        SDPLog.verbose(
            clientName,
            "$cardUniqueKey,onFirstFrame ctx: $ctx,view: $view"
        )
        firstFrameCallback.invoke(view)
    }

    /**
     * The result is whatever requestBlurCallback returns for the view, the blur flag and the
     * extras.
     */
    override fun onRequestBlur(
        view: View,
        whetherBlur: Boolean,
        extras: Map<String, Any>?
    ): Boolean {
        SDPLog.info(
            STANDARD_CLIENT,
            "$cardUniqueKey,onRequestBlur view:$view,whetherBlur:$whetherBlur,extras:$extras"
        )
        return requestBlurCallback.invoke(view, whetherBlur, extras)
    }

    /**
     * The two log tags between which clientName chooses.
     */
    companion object {
        private const val STANDARD_CLIENT = "StandardClient"
        private const val LITE_CLIENT = "LiteClient"
    }

}
