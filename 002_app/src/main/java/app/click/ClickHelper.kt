/*
 * Turns a card click into Android intents or a content-provider call and dispatches them.
 * startMultistageActivity builds one intent per activity entry, appends the card's own intents,
 * and hands the list to dealWithIntentList. That method drops intents that resolve to no activity,
 * then routes on the first survivor: a WX jump intent goes to the UMS service through the shared
 * WxJumpProxy, and anything else is started directly or offered to the card's interceptor. For a
 * WX jump, the remaining intents are cached under a click id until dealWithWxResultCode receives
 * the UMS result and either opens the WX activity or falls back to them. callProvider takes a
 * separate path: it resolves an authority, method and Bundle, then runs the provider call on an IO
 * coroutine.
 */
package app.click

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.oplus.seedling.common.log.SDPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogHelper.Logger2 as Logger
import org.json.JSONException
import org.json.JSONObject
import app.context.ContextUtils
import app.dispatch.DispatchersUtil2
import card.click.SeedlingProviderInfo
import util.CalendarDataCollector
import util.FlagParser
import util.GlobalUtils
import elveto.ElveToEventData as SeedlingInfo2
import elveto.ElveToEventCacheData
import elveto.ElveToEventCache
import elveto.WxJumpProxy
import wx.WxResultChecker

object ClickHelper {
    /**
     * Held for the life of the singleton once setContextProxy runs. In the code shown it is read
     * only by getWxService, to initialise the proxy; every dispatch method takes its own
     * ContextProxy argument instead.
     */
    @SuppressLint("StaticFieldLeak")
    private var contextProxy: ContextProxy? = null

    private var wxService: WxJumpProxy? = null

    /**
     * This must run before the first getWxService call, or the proxy is created without
     * initContext and stays that way until release.
     */
    fun setContextProxy(contextProxy: ContextProxy) {
        this.contextProxy = contextProxy
    }

    /**
     * @param targetView 被点击的view
     * @param interceptor 卡片提供的点击事件拦截函数，没有被卡片拦截才走SDK
     */
    fun startMultistageActivity(
        contextProxy: ContextProxy,
        elveToEventData: SeedlingInfo2,
        infoList: List<SeedlingActivityInfo>,
        validIntentList: List<Intent>?,
        targetView: View?,
        interceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String,
        isDefaultAddParams: Boolean
    ) {
        Logger.debug(
            SDPLog, "ClickHelper", "$cardUniqueKey,${elveToEventData.describe()}" +
                    "startMultistageActivity begin,card config intent list = $validIntentList , " +
                    "isAddParams=$isDefaultAddParams, targetView=$targetView"
        )

        // Intents built from infoList go first and the card-config intents are appended after
        // them. The first element of the combined list later decides between the WX path and the
        // common path.
        val intentList = mutableListOf<Intent>()
        infoList.forEach { info ->
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,${elveToEventData.describe()}" + "startMultistageActivity, on click start Activity, info:$info"
            )

            var intent: Intent? = createIntentByPackage(
                contextProxy.context,
                info,
                cardUniqueKey,
                isDefaultAddParams
            )

            if (intent == null) {
                intent = if (info.uri != null && info.uri.startsWith("wx://miniprogram")) {
                    buildJumpToUMSIntent(
                        elveToEventData.serviceId,
                        info.uri,
                        elveToEventData.aldeVikCode,
                        cardUniqueKey
                    )
                } else {
                    createIntentByUri(info, cardUniqueKey)
                }
            }
            // A null from all attempts just skips this entry, so the list can end up shorter than
            // infoList or empty.
            intent?.let { intentList.add(it) }
        }

        // A null validIntentList is treated as empty.
        val validList = validIntentList?.toMutableList() ?: mutableListOf()
        intentList.addAll(validList)

        Logger.debug(SDPLog, "ClickHelper",
            "$cardUniqueKey,${elveToEventData.describe()}" + "startMultistageActivity, intentList.size: ${intentList.size}"
        )

        dealWithIntentList(contextProxy, elveToEventData, intentList, targetView, interceptor, cardUniqueKey)
    }

    fun buildJumpToUMSIntent(
        serviceId: String,
        wxUri: String,
        aldeVikCode: Int,
        cardUniqueKey: String
    ): Intent? {
        // On a match, this returns a service intent addressed by action and package.
        // dealWithWxIntent later reads back its "wxUri" and "wxAldeVik" extras, with -1 as the
        // default when the code is missing.
        return if (isJumpSupported(serviceId, wxUri)) {
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,buildJumpToUMSIntent,serviceId:$serviceId, " +
                        "jumpUri:$wxUri,aldeVikCode:$aldeVikCode"
            )
            Intent("oplus.intent.action.JUMP_WX_SERVICE").apply {
                setPackage("com.oplus.garsatia.ums")
                putExtra("wxUri", wxUri)
                putExtra("wxAldeVik", aldeVikCode)
            }
        } else null
    }

    fun callProvider(
        contextProxy: ContextProxy,
        info: SeedlingProviderInfo,
        cardUniqueKey: String
    ) {
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,callProvider, on click call provider, info:$info"
        )
        //获取URI
        val uri = resolveProviderUri(info)
        if (uri.isNullOrEmpty()) {
            Logger.error(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,uri is empty, call provider failed!"
            )
            // A blank uri on a non-UMS host leaves no authority to call, so nothing is launched.
            return
        }

        //获取method
        val method = resolveMethodName(info)
        //获取params参数
        val bundle = buildBundleFromParams(info, cardUniqueKey)
        //获取addEventInfo参数
        putEventInfo(bundle, info, cardUniqueKey)

        //调用Provider
        launchCallProvider(contextProxy, uri, method, bundle, cardUniqueKey)
    }

    //region 点击事件处理
    /**
     * 点击事件处理
     */
    fun dealWithIntentList(
        contextProxy: ContextProxy,
        elveToEventData: SeedlingInfo2,
        intentList: List<Intent>,
        targetView: View?,
        interceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String,
    ) {
        // Intents that resolve to no activity are dropped here. WX jump intents are service
        // intents, so they are kept even though they never resolve.
        val validIntentList = filterValidIntent(intentList, contextProxy.context, cardUniqueKey)
        if (validIntentList.isEmpty()) {
            // Even with nothing launchable, the interceptor still receives the unresolved non-WX
            // intents so the card can handle the click itself. Its answer is only logged.
            val isEntranceIntercept = interceptor?.invoke(
                filterOutWxIntents(intentList),
                targetView
            )
            Logger.warn(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,${elveToEventData.describe()}dealWithIntentList, validIntentList is empty,isEntranceIntercept:$isEntranceIntercept"
            )
            return
        }

        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,${elveToEventData.describe()}dealWithIntentList, after filter,intentList.size: ${validIntentList.size}"
        )

        dealWithValidIntent(
            contextProxy,
            elveToEventData,
            validIntentList,
            targetView,
            interceptor,
            cardUniqueKey
        )
    }

    /**
     * 收到UMS点击文案处理回执，根据resultCode做处理
     */
    fun dealWithWxResultCode(
        contextProxy: ContextProxy,
        elveToId: String,
        resultCode: Int,
        cardUniqueKey: String = ""
    ) {
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,dealWithWxResultCode,elveToId:$elveToId,resultCode:$resultCode"
        )
        // The entry is removed before it is inspected, so each elveToId is handled at most once. A
        // duplicate or unknown result finds null and returns.
        val elveToEventCacheData = ElveToEventCache.getInstance().remove(elveToId)

        if (elveToEventCacheData == null) {
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,dealWithWxResultCode, elveToId:" +
                        "$elveToId, elveToEventCacheData == null,just return!"
            )
            return
        }
        if (resultCode == 0) {
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,dealWithWxResultCode, elveToId:" +
                        "$elveToId,wx jump success!"
            )
            //成功
            val entrance = parseServiceId(elveToId)
            // entrances 1 and 2 are not the launcher
            val isLauncher = (entrance != 2 && entrance != 1)
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,dealWithWxResultCode, elveToId:$elveToId,entrance:$entrance, isLauncher:$isLauncher"
            )

            if (isLauncher) {
                val intent = Intent("oplus.intent.action.JUMP_WX_ACTIVITY").apply {
                    setPackage("com.oplus.garsatia.ums")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // The start runs on a new Main-dispatcher scope, since the result may arrive off
                // the main thread.
                CoroutineScope(Dispatchers.Main).launch(
                    block = DealWithWxResultCodeCoroutine(elveToEventCacheData, intent)
                )
            }

        } else {
            //跳转失败
            if (elveToEventCacheData.intentList.isEmpty()) {
                Logger.debug(
                    SDPLog, "ClickHelper",
                    "$cardUniqueKey,dealWithWxResultCode, elveToId:" +
                            "$elveToId, do not have backUp intent,just return!"
                )
                return
            }
            val restCommonIntentList: MutableList<Intent> =
                filterOutWxIntents(elveToEventCacheData.intentList)
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,dealWithWxResultCode elveToId:$elveToId, restCommonIntentList.size:"
                        + "${restCommonIntentList.size}"
            )
            // The head of the cached list is still the WX jump intent only when it was not the
            // first entry consumed; on success the next WX jump goes through the UMS service, any
            // other code drops every WX intent and falls back to the ordinary activities left.
            if (isWxJumpIntent(elveToEventCacheData.intentList.first())) {
                if (WxResultChecker.isSuccess(resultCode)) {
                    dealWithWxIntent(
                        elveToEventCacheData.elveToEventData,
                        elveToEventCacheData.intentList,
                        elveToEventCacheData.clickInterceptor,
                        cardUniqueKey
                    )
                } else {
                    this.dealWithCommonIntent(
                        contextProxy,
                        restCommonIntentList,
                        null,
                        elveToEventCacheData.clickInterceptor,
                        cardUniqueKey
                    )
                }
            } else {
                // targetView is null here and in the other fallback call, because the clicked view
                // is not kept in the cache.
                dealWithCommonIntent(
                    contextProxy,
                    restCommonIntentList,
                    null,
                    elveToEventCacheData.clickInterceptor,
                    cardUniqueKey
                )
            }
        }
    }
    //endregion

    //region 私有方法
    private fun dealWithValidIntent(
        contextProxy: ContextProxy,
        info: SeedlingInfo2,
        validIntentList: List<Intent>,
        targetView: View?,
        interceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        Logger.debug(
            SDPLog,
            "ClickHelper",
            "$cardUniqueKey,${info.describe()}" + "dealWithValidIntent begin," +
                    "validIntentList = $validIntentList"
        )
        // Only the first intent decides the route. A WX intent in second place or later is never
        // sent to UMS from here; it is filtered out of the common path instead.
        val isWxIntent = isWxJumpIntent(validIntentList.first())
        if (isWxIntent) {
            dealWithWxIntent(info, validIntentList, interceptor, cardUniqueKey)
        } else {
            val commonIntentList: List<Intent> = filterOutWxIntents(validIntentList)
            dealWithCommonIntent(
                contextProxy,
                commonIntentList,
                targetView,
                interceptor,
                cardUniqueKey
            )
        }
    }

    private fun dealWithCommonIntent(
        contextProxy: ContextProxy,
        validIntentList: List<Intent>,
        targetView: View?,
        interceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        if (validIntentList.isEmpty()) {
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,dealWithCommonIntent ignore, validIntentList is empty"
            )
            return
        }
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,dealWithCommonIntent begin"
        )
        // With no interceptor, the SDK receives an iterator over every intent, starting from the
        // first.
        if (null == interceptor) {
            Logger.debug(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,dealWithCommonIntent, clickInterceptor is null," +
                        "handle click event by sdk"
            )
            ContextUtils.loopStartActivity(contextProxy.engineProxy(), validIntentList.iterator())
        } else {
            // If the interceptor returns false, only the first intent is started. Later intents
            // are not tried on this branch.
            val entranceIntercept = interceptor.invoke(validIntentList, targetView)
            if (!entranceIntercept) {
                Logger.debug(
                    SDPLog, "ClickHelper",
                    "$cardUniqueKey,dealWithCommonIntent,startActivity," +
                            "entrance not intercept startActivity, handle click event by sdk"
                )
                ContextUtils.startActivitySafely(contextProxy.engineProxy(), validIntentList.first())
            } else {
                Logger.debug(
                    SDPLog, "ClickHelper",
                    "$cardUniqueKey,dealWithCommonIntent,startActivity, " +
                            "click Intent handled by entrance,sdk do nothing!"
                )
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun filterValidIntent(
        intentList: List<Intent>,
        context: Context,
        cardUniqueKey: String
    ): MutableList<Intent> {
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,filterValidIntent,before filter:$intentList"
        )
        val pm = context.packageManager
        val validIntentList: MutableList<Intent> = mutableListOf()

        // Both branches apply the same rule with MATCH_ALL. They differ only in which
        // queryIntentActivities overload is used: the ResolveInfoFlags form from Android T on, the
        // deprecated int form before it.
        if (GlobalUtils.isAtLeastT) {
            for (intent in intentList) {
                val activityInfos = pm.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
                )
                if (activityInfos.isEmpty() && !isWxJumpIntent(intent)) {
                    continue
                }
                validIntentList.add(intent)
            }
        } else {
            intentList.forEach { intent ->
                @Suppress("DEPRECATION")
                val activityInfos = pm.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_ALL
                )
                if (activityInfos.isEmpty() && !isWxJumpIntent(intent)) {
                    return@forEach
                }
                validIntentList.add(intent)
            }
        }
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,filterValidIntent,after filter:$validIntentList"
        )
        return validIntentList
    }

    /**
     * WX jump intents are recognised by action alone. Package and extras are not checked.
     */
    private fun isWxJumpIntent(it: Intent): Boolean = (it.action == "oplus.intent.action.JUMP_WX_SERVICE")

    /**
     * This returns a new list that keeps the original order, so callers can pass the result on
     * without affecting their input.
     */
    private fun filterOutWxIntents(validIntentList: List<Intent>): MutableList<Intent> {
        val commonIntentList: MutableList<Intent> = mutableListOf()
        validIntentList.forEach { intent ->
            if (!isWxJumpIntent(intent)) {
                commonIntentList.add(intent)
            }
        }
        return commonIntentList
    }
    private fun dealWithWxIntent(
        info: SeedlingInfo2,
        validIntentList: List<Intent>,
        interceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        // step1.获取点击clickId
        val clickId = ElveToEventCache.getInstance().buildEventKey(info.serviceId, info.entrance)
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,dealWithWxIntent,elveToId:$clickId"
        )

        // step2.存内存中，等待wx点击成功回调
        val intent = validIntentList.first()
        // This writes the id into the caller's intent object. Only the Bundle built below is
        // actually sent to UMS.
        intent.putExtra("elveToId", clickId)

        val jumpUri = intent.getStringExtra("wxUri")
        val ups = intent.getIntExtra("wxAldeVik", -1)

        val param = Bundle()
        param.putString("elveToId", clickId)
        param.putString("wxUri", jumpUri)
        param.putInt("wxAldeVik", ups)

        // The cache stores only the intents after the first one. On API lists this is a subList
        // view of validIntentList, not a copy.
        val restIntentList = if (validIntentList.size > 1) validIntentList.subList(1, validIntentList.size) else emptyList()
        val elveToDataList = ElveToEventCacheData(info, restIntentList, interceptor)
        // The cache entry must exist before sendMessage. Otherwise a fast result callback would
        // find nothing and return early.
        ElveToEventCache.getInstance().put(clickId, elveToDataList)

        // step3.给UMS发消息
        getWxService().sendMessage(param, cardUniqueKey)
    }

    private fun parseServiceId(clickId: String): Int? {
        val list = clickId.split("&")
        // Ids with fewer than three "&"-separated parts yield null. A null entrance counts as a
        // launcher entrance in dealWithWxResultCode.
        if (list.size < 3) {
            Logger.info(
                SDPLog, "ClickHelper",
                "getServiceId, clickId is invalid."
            )
            return null
        }
        // The field is parsed with toIntOrNull. For example, "a&x&b" gives null rather than
        // throwing.
        return list[1].toIntOrNull()
    }

    private fun launchCallProvider(
        contextProxy: ContextProxy,
        uri: String,
        method: String,
        param: Bundle,
        cardUniqueKey: String
    ) {
        // Each call creates a new scope on the IO dispatcher, so the provider call never runs on
        // the calling thread.
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch(
            block = ExecuteCallProviderCoroutine(
                cardUniqueKey,
                uri,
                method,
                param,
                contextProxy
            )
        )
    }

    internal fun passClickEvent(
        contextProxy: ContextProxy,
        uri: String,
        method: String,
        param: Bundle,
        cardUniqueKey: String
    ) {
        Logger.debug(
            SDPLog, "ClickHelper",
            "$cardUniqueKey,callUMSToPassClickEvent start"
        )
        // Any exception from acquiring the client or from the call is caught and logged, so a
        // failing provider never reaches the caller.
        runCatching {
            val providerClient = contextProxy.acquireClient(
                "com.oplus.garsatia.ums.cardservice.provider.AssistantProvider"
            )
            if (providerClient == null) {
                Logger.error(
                    SDPLog, "ClickHelper",
                    "$cardUniqueKey,callUMSToPassClickEvent failed," +
                            "acquireUnstableContentProviderClient error.because providerClient is null"
                )
                return@runCatching
            }
            // The uri and method are added to the caller's Bundle itself, next to the params and
            // event keys already in it.
            param.putString("uri", uri)
            param.putString("method", method)
            // The client is closed by use once the call returns or throws.
            providerClient.use {
                it.call("clickCallBusinessProvider", null, param)
            }
        }.onFailure {
            Logger.error(
                SDPLog, "ClickHelper",
                "$cardUniqueKey,callUMSToPassClickEvent error",
                throwable = it
            )
        }
    }

    private fun resolveProviderUri(info: SeedlingProviderInfo): String? {
        // A uri made only of whitespace is treated the same as a missing one.
        val uri = if (info.uri?.trim().isNullOrEmpty()) {
            null
        } else {
            info.uri?.trim()
        }
        if (!uri.isNullOrEmpty()) {
            return uri
        }
        // The UMS host is the only case with a fallback authority. Every other host with a blank
        // uri gets null, which stops callProvider.
        return if ("com.oplus.garsatia.ums" ==
            info.hostPackageName
        ) {
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "no host and pkg is ums"
            )
            "com.oplus.garsatia.ums.card.AppCardEventProvider"
        } else {
            null
        }
    }

    private fun resolveMethodName(info: SeedlingProviderInfo): String {
        val method = if (info.method?.trim().isNullOrEmpty()) {
            null
        } else {
            info.method?.trim()
        }
        // A blank or missing method falls back to "get".
        return if (method.isNullOrEmpty()) {
            "get"
        } else {
            method
        }
    }

    private fun buildBundleFromParams(
        info: SeedlingProviderInfo,
        cardUniqueKey: String
    ): Bundle {
        val bundle = Bundle()
        try {
            val paramStr = if (info.params?.trim().isNullOrEmpty()) {
                null
            } else {
                info.params?.trim()
            }
            var json: JSONObject? = null
            if (paramStr != null) {
                try {
                    json = JSONObject(paramStr)
                } catch (e: JSONException) {
                    Logger.error(
                        SDPLog,
                        "ClickHelper",
                        "$cardUniqueKey,params is not json object str, msg = ${e.message}"
                    )
                }
            }
            // Every JSON value is stored with optString. For example, {"n":1,"b":true} becomes the
            // strings "1" and "true"; nested objects become their JSON text.
            json?.let { jsonObj ->
                val keys = jsonObj.keys()
                keys?.let { k ->
                    while (k.hasNext()) {
                        val key = k.next()
                        val value = jsonObj.optString(key)
                        bundle.putString(key, value)
                    }

                    // This key is only warned about, not removed. putEventInfo overwrites it
                    // afterwards.
                    if (jsonObj.has("seedling_preserve_key_service_id")) {
                        Logger.warn(
                            SDPLog,
                            "ClickHelper",
                            cardUniqueKey + ",params contains " +
                                    "this field:seedling_preserve_key_service_id"
                        )
                    }
                }
            }
        } catch (exception: Exception) {
            Logger.error(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,parse params and build bundle failed,msg = ${exception.message}"
            )
        }
        return bundle
    }


    private fun putEventInfo(
        bundle: Bundle,
        info: SeedlingProviderInfo,
        cardUniqueKey: String
    ) {
        bundle.putString(
            "seedling_preserve_key_service_id",
            info.serviceId
        )
        bundle.putInt(
            "seedling_preserve_key_version_code",
            info.aldeVikCode
        )
        // The event JSON is added only when it is non-empty, so receivers must handle a missing
        // "event_json_from_engin".
        if (info.eventJson.isNullOrEmpty()) {
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,event json is empty."
            )
        } else {
            bundle.putString("event_json_from_engin", info.eventJson)
        }
    }

    private fun createIntentByPackage(
        context: Context,
        info: SeedlingActivityInfo,
        cardUniqueKey: String,
        isAddParams: Boolean
    ): Intent? {
        val packageName = if (info.packageName?.trim().isNullOrEmpty()) {
            null
        } else {
            info.packageName?.trim()
        }
        var intent: Intent? = null
        if (!packageName.isNullOrEmpty()) {
            // getLaunchIntentForPackage returns null for an uninstalled package or one with no
            // launcher activity. The caller then falls back to a uri-based intent.
            intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                Logger.debug(
                    SDPLog, "ClickHelper", "createIntentByPackage, intent is null"
                )
            } else {
                // Params are copied into the launch intent only when isDefaultAddParams was set by
                // the caller of startMultistageActivity.
                if (isAddParams) {
                    addParamsToIntent(info, intent, cardUniqueKey)
                }
            }
        }
        Logger.debug(
            SDPLog, "ClickHelper", "createIntentByPackage, intent: $intent"
        )
        return intent
    }

    private fun createIntentByUri(
        info: SeedlingActivityInfo,
        cardUniqueKey: String
    ): Intent? {
        val action = if (info.uri?.trim().isNullOrEmpty()) {
            null
        } else {
            info.uri?.trim()?.substringAfter("nativeapp://")
        }
        val uri = if (info.data?.trim().isNullOrEmpty()) {
            null
        } else {
            Uri.parse(info.data?.trim())
        }

        // A VIEW action without data is refused, because it has nothing to view. Other actions are
        // allowed without data, and even an intent with neither action nor data is still returned.
        if (action == Intent.ACTION_VIEW && uri == null) {
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,createIntentByUri," +
                        "action == Intent.ACTION_VIEW && data == null," +
                        "return null intent!"
            )
            return null
        }
        val params = if (info.params?.trim().isNullOrEmpty()) {
            null
        } else {
            info.params?.trim()
        }
        val flagStr = info.flag
        // A missing flag string means NEW_TASK|CLEAR_TOP. A present one is parsed, and parseFlags
        // falls back to the same value when it yields 0.
        val flag = if (flagStr == null) {
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        } else {
            parseFlags(flagStr)
        }

        Logger.debug(SDPLog, "ClickHelper", "flag int : $flag")
        val intent = Intent()
        action?.let {
            intent.action = it
        }
        uri?.let {
            intent.data = uri
        }
        // Invalid params JSON is logged and skipped. The intent is still returned with its action,
        // data and flags, but no extras.
        params?.let {
            var json: JSONObject? = null
            try {
                json = JSONObject(params)
            } catch (e: JSONException) {
                Logger.error(
                    SDPLog,
                    "ClickHelper",
                    "$cardUniqueKey,createIntentByUri error, params can not cast " +
                            "to JSONObject: ${e.message}"
                )
            }
            json?.let { jsonObj ->
                val keys = jsonObj.keys()
                keys?.let { keySet ->
                    while (keySet.hasNext()) {
                        val key = keySet.next()
                        val value = jsonObj.optString(key)
                        // As in buildBundleFromParams, every value becomes a String extra through
                        // optString.
                        intent.putExtra(key, value)
                    }
                }
            }
        }
        // Any flags set on the intent earlier are replaced wholesale here, not combined.
        intent.flags = flag

        Logger.debug(
            SDPLog,
            "ClickHelper",
            "$cardUniqueKey,createIntentByUri, intent: $intent"
        )

        return intent
    }

    private fun addParamsToIntent(info: SeedlingActivityInfo, intent: Intent?, cardUniqueKey: String) {
        // runCatching is inline, so the return below leaves addParamsToIntent entirely. When
        // params are blank, the end-of-method log is skipped as well.
        runCatching {
            val params = if (info.params?.trim().isNullOrEmpty()) {
                null
            } else {
                info.params?.trim()
            }
            var json: JSONObject? = null
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,addSeedLingActivityInfoParamsToIntent, params:$params to intent: $intent"
            )

            if (params.isNullOrEmpty()) {
                return

            }
            try {
                // Malformed JSON only logs a warning. json stays null and the intent keeps the
                // extras it already had.
                json = JSONObject(params);
            } catch (e: JSONException) {
                Logger.warn(
                    SDPLog, "ClickHelper",
                    "addSeedLingActivityInfoParamsToIntent error, " +
                            "json exception: ${e.message}"
                )
            }
            json?.let {
                val keySet = it.keys()
                keySet?.let {
                    while (it.hasNext()) {
                        val key = it.next()
                        val value = json.optString(key)
                        intent?.putExtra(key, value)
                    }
                }
            }
            Logger.debug(
                SDPLog,
                "ClickHelper",
                "$cardUniqueKey,addSeedLingActivityInfoParamsToIntent end,keySet: ${json?.toString()}"
            )
        }.onFailure {
            Logger.warn(
                SDPLog,
                "ClickHelper",
                "addSeedLingActivityInfoParamsToIntent onFailure : ${it.message}"
            )
        }
    }

    private fun parseFlags(flagStr: String): Int {
        // Spaces are removed before splitting on "|". For example, "FLAG_ENABLE | flag_x" becomes
        // ["FLAG_ENABLE", "flag_x"].
        val flags = flagStr.replace(" ", "").split("|")
        val isEnableFlag = flags.any { it.uppercase() == "FLAG_ENABLE" }

        Logger.debug(
            SDPLog,
            "ClickHelper",
            "flag enable : $isEnableFlag"
        )

        var intentFlag: Int = 0
        // The other tokens count only if FLAG_ENABLE is present, in any case. For example,
        // "flag_x|flag_y" without it yields 0 and so the default.
        if (isEnableFlag) {
            val newFlags = flags.filter { it.uppercase() != "FLAG_ENABLE" }
            newFlags.forEach { flag ->
                intentFlag = intentFlag or parseFlagValue(flag)
            }
        }
        // Zero means nothing usable was parsed. This covers a lone "FLAG_ENABLE" and tokens that
        // all parse to 0, and it falls back to NEW_TASK|CLEAR_TOP.
        if (intentFlag == 0) {
            intentFlag =
                (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return intentFlag
    }

    private fun parseFlagValue(flagStr: String): Int {
        // A "flag" prefix is matched case-insensitively and goes to FlagParser. Numeric strings
        // become their number, and a failed conversion becomes 0. Any other token contributes
        // nothing to the OR.
        val flag: Int = if (flagStr.startsWith("flag", true)) {
            //字符串flag
            FlagParser.parseFlag(flagStr)
        } else if (CalendarDataCollector.isNumber(flagStr)) {
            //int flag
            CalendarDataCollector.toNumber(flagStr) ?: 0
        } else {
            0
        }
        Logger.debug(SDPLog, "ClickHelper", "flagStr : $flagStr  flag:$flag")
        return flag
    }
    //endregion

    @Synchronized
    fun release() {
        // After release, the next getWxService call builds and initialises a fresh proxy.
        wxService?.destroy()
        wxService = null
    }

    @Synchronized
    fun getWxService(): WxJumpProxy {
        if (wxService == null) {
            // Initialisation happens only here. If contextProxy is still null at this moment, the
            // proxy is kept uninitialised until release clears it.
            wxService = WxJumpProxy()
            contextProxy?.let {
                wxService?.initContext(
                    it,
                    "oplus.intent.action.JUMP_WX_SERVICE",
                    "com.oplus.garsatia.ums"
                )
            }
        }
        // The non-null assertion holds because this synchronized block assigns wxService just
        // above whenever it was null.
        return wxService!!
    }

    /** The same user-context routing as the engine's proxy, which the shared activity starts take. */
    private fun ContextProxy.engineProxy() = card.click.ContextProxy(userContext, context)

    fun isJumpSupported(serviceId: String, targetString: String): Boolean {
        return true
    }
}
