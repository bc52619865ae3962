/*
 * Turns a card click into launched activities or a forwarded content-provider call.
 * startMultistageActivity builds one Intent per SeedlingActivityInfo and appends the card's own
 * intents. dealWithIntentList drops intents that resolve to no activity, except wx jump intents.
 * dealWithValidIntent then routes on the first intent: wx jump intents go through the shared
 * WxJumpProxy, and the remaining intents are parked in the ElveToEventCache singleton under an
 * event key. dealWithWxResultCode later removes that entry and starts a follow-up or falls back to
 * the parked intents. callProvider separately packs provider info into a Bundle and dispatches it
 * on an IO coroutine.
 */
package card.click

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.oplus.seedling.remoteviewsengine.common.log.RVELog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.GlobalUtils
import app.context.ContextUtils
import app.context.ContextUtils.loopStartActivity
import elveto.ElveToEventCache
import elveto.ElveToEventCacheData
import elveto.ElveToEventData
import elveto.WxJumpProxy
import wx.WxResultChecker

object ClickHelper {

    private const val TAG = "ClickHelper"

    /**
     * One WxJumpProxy, created on first access and reused by every click; dealWithValidIntent
     * calls initContext on it right before dealWithWxIntent sends through it.
     */
    private val wxCacheLazy: WxJumpProxy by lazy { WxJumpProxy() }
    private fun getWxCache(): WxJumpProxy = wxCacheLazy

    /**
     * Each info is tried in a fixed order: package launch intent, then a whitelisted wx
     * miniprogram intent, then a uri-built intent; infos yielding null are dropped. Card-config
     * intents are appended after them, so an info-derived intent, when any exists, is the first
     * element that later decides the wx-or-common route.
     */
    fun startMultistageActivity(
        contextProxy: ContextProxy,
        elveToEventData: ElveToEventData,
        infoList: List<SeedlingActivityInfo>,
        commonIntentList: List<Intent>?,
        targetView: View?,
        clickInterceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String,
        whiteList: String?
    ) {
        RVELog.info(
            TAG,
            "$cardUniqueKey,${elveToEventData.describe()}startMultistageActivity begin," +
                "card config intent list = $commonIntentList, targetView=$targetView"
        )
        val validIntentList = ArrayList<Intent>()
        for (info in infoList) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,${elveToEventData.describe()}startMultistageActivity, " +
                    "on click start Activity, info:$info"
            )
            // Null when packageName is blank or the package has no launch intent.
            var intent = ClickHelper.createIntentByPackage(contextProxy.getContext(), info)
            if (intent == null) {
                // A uri containing the miniprogram marker only takes the whitelist path; if it is
                // not whitelisted the result is null and this info adds nothing, with no fallback
                // to createIntentByUri.
                intent = if(info.uri?.contains("wx://miniprogram") == true) {
                    buildJumpToUmsIntent(elveToEventData.serviceId, info.uri!!, elveToEventData.aldeVikCode, cardUniqueKey, whiteList)
                } else {
                    ClickHelper.createIntentByUri(info, cardUniqueKey)
                }
            }
            intent?.let { validIntentList.add(it) }
        }
        // A null card list is treated as empty; the copy leaves the caller's list unmodified.
        val intentList = commonIntentList?.toMutableList() ?: ArrayList<Intent>()
        validIntentList.addAll(intentList)
        RVELog.info(
            TAG,
            "$cardUniqueKey,${elveToEventData.describe()}startMultistageActivity, " +
                "intentList.size: ${validIntentList.size}"
        )
        ClickHelper.dealWithIntentList(contextProxy, elveToEventData, validIntentList, targetView, clickInterceptor, cardUniqueKey)
    }

    /**
     * Returns null unless the uri matches the whitelist. Otherwise it returns an explicit intent
     * whose action is the one isWxJumpIntent checks, carrying the uri and code as the "wxUri" and
     * "wxAldeVik" extras that dealWithWxIntent reads back.
     */
    fun buildJumpToUmsIntent(serviceId: String, wxUri: String, aldeVikCode: Int, cardUniqueKey: String, whiteList: String?): Intent? {
        var intent: Intent? = null
        if(isWxUriInWhiteList(serviceId, wxUri, whiteList)) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,buildJumpToUMSIntent,serviceId:$serviceId, jumpUri:$wxUri," +
                    "aldeVikCode:$aldeVikCode"
            )
            intent = Intent("oplus.intent.action.JUMP_WX_SERVICE")
            intent.setPackage("com.oplus.garsatia.ums")
            intent.putExtra("wxUri", wxUri)
            intent.putExtra("wxAldeVik", aldeVikCode)
        }
        return intent
    }
    fun isWxUriInWhiteList(serviceId: String, targetString: String, whiteList: String?): Boolean {
        RVELog.info(
            TAG,
            "isWxUriInWhiteList, ServiceId:$serviceId," +
                "uri:$targetString,whiteList:$whiteList"
        )
        return if(whiteList.isNullOrEmpty()) {
            RVELog.error(TAG, "isWxUriInWhiteList, serviceId[$serviceId] does not have wx uri white list")
            false
        } else {
            // A JSONException, whether from bad array text or an element that is not an object,
            // ends the scan at that point with false, even if a later entry would have matched.
            try {
                val whiteListJson = JSONArray(whiteList)
                for (i in 0 until whiteListJson.length()) {
                    val wxJumpItem = whiteListJson.getJSONObject(i)
                    if (wxJumpItem.has("uri")) {
                        val whiteString = wxJumpItem.getString("uri")
                        if (matchWxUserNameAndPath(targetString, whiteString)) {
                            return true
                        }
                        continue
                    }
                }
            } catch (e: JSONException) {
                RVELog.error(TAG, e.toString())
            }
            RVELog.error(TAG, "isWxUriInWhiteList: ServiceId[$serviceId] does not match uri[$targetString]")
            false
        }
    }

    /**
     * Runs only when a provider target resolves. Method name, params bundle and reserved extras
     * are then assembled in that order, and the call is dispatched asynchronously.
     */
    fun callProvider(
        contextProxy: ContextProxy,
        info: SeedlingProviderInfo,
        cardUniqueKey: String
    ) {
        RVELog.info(
            TAG,
            "$cardUniqueKey,callProvider, on click call provider, info:$info"
        )
        val providerClass: String? = resolveProviderClass(info)
        if (providerClass.isNullOrEmpty()) {
            RVELog.error(
                TAG,
                "$cardUniqueKey,uri is empty, call provider failed!"
            )
            return
        }
        val method: String = resolveMethodName(info)
        val bundle: Bundle = parseParamsToBundle(info, cardUniqueKey)
        putEventExtras(bundle, info, cardUniqueKey)
        ClickHelper.callProviderAsync(contextProxy, providerClass, method, bundle, cardUniqueKey)
    }

    /**
     * A trimmed non-blank uri wins. A blank uri falls back to the fixed provider class only when
     * hostPackageName equals the ums package; any other owner gives null, which makes callProvider
     * log and return.
     */
    private fun resolveProviderClass(info: SeedlingProviderInfo): String? {
        var providerClass: String? = info.uri?.trim()
        if (!providerClass.isNullOrEmpty()) return providerClass

        // host 为空时依据 aldeVikCodeOwnerPkg 兜底
        val ownerPkg: String? = info.hostPackageName
        if ("com.oplus.garsatia.ums" == ownerPkg) {
            RVELog.info(TAG, "no host and pkg is ums")
            return "com.oplus.garsatia.ums.card.AppCardEventProvider"
        }
        return null
    }

    /**
     * A null or blank method defaults to "get".
     */
    private fun resolveMethodName(info: SeedlingProviderInfo): String {
        val method: String? = info.method?.trim()
        return if (method.isNullOrEmpty()) {
            "get"
        } else {
            method
        }
    }

    /**
     * params must be a JSON object string, and every value is copied as a String via optString.
     * {"a":1,"b":true} becomes "a"="1" and "b"="true". Invalid JSON, or anything thrown while
     * copying, is logged and yields an empty or partly filled bundle rather than an error.
     */
    private fun parseParamsToBundle(info: SeedlingProviderInfo, cardUniqueKey: String): Bundle {
        val bundle = Bundle()
        try {
            val paramsStr: String? = info.params?.trim()?.takeIf { it.isNotEmpty() }
            var jsonObject: JSONObject? = null
            if (paramsStr != null) {
                try {
                    jsonObject = JSONObject(paramsStr)
                } catch (ex: JSONException) {
                    RVELog.error(TAG, "$cardUniqueKey,params is not json object str, msg = ${ex.message}")
                }
            }
            if (jsonObject != null) {
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    jsonObject.optString(key)?.let { bundle.putString(key, it) }
                }
                // Only logged. A "seedling_preserve_key_service_id" supplied in params is
                // overwritten by putEventExtras, which runs afterwards.
                val usedApiKeyFieldInParams = jsonObject.keys().asSequence().toList()
                    .contains("seedling_preserve_key_service_id")
                if (usedApiKeyFieldInParams) {
                    RVELog.debug(
                        TAG,
                        "$cardUniqueKey,params contains " +
                            "this field:seedling_preserve_key_service_id"
                    )
                }
            }
        } catch (e: Exception) {
            RVELog.error(
                TAG,
                "$cardUniqueKey,parse params and build bundle " +
                    "failed,msg = ${e.message}"
            )
        }
        return bundle
    }

    /**
     * Must run after parseParamsToBundle so these reserved keys replace any same-named keys taken
     * from params.
     */
    private fun putEventExtras(
        bundle: Bundle,
        info: SeedlingProviderInfo,
        cardUniqueKey: String
    ) {
        bundle.putString("seedling_preserve_key_service_id", info.serviceId)
        bundle.putInt("seedling_preserve_key_version_code", info.aldeVikCode)

        // 仅当 eventJson 非空时传递，否则记录日志
        val eventJson: String? = info.eventJson
        if (eventJson != null && eventJson.isNotEmpty()) {
            bundle.putString("event_json_from_engin", info.eventJson)
        } else {
            RVELog.info(TAG, "$cardUniqueKey,event json is empty.")
        }
    }

    /**
     * Starts on a fresh IO scope not bound to any lifecycle, so callProvider returns before the
     * block runs.
     */
    private fun callProviderAsync(contextProxy: ContextProxy, uri: String, method: String, bundle: Bundle, cardUniqueKey: String) {
        CoroutineScope(Dispatchers.IO).launch(block = ProviderCallCoroutine(cardUniqueKey, uri, method, bundle, contextProxy))
    }
    /**
     * Acquires a client for the fixed authority and writes uri and method into the caller's
     * bundle, mutating it. It then invokes "clickCallBusinessProvider" with that bundle. Any
     * exception is logged and not rethrown.
     */
    internal fun callUmsClickProvider(
        contextProxy: ContextProxy,
        uri: String,
        method: String,
        bundle: Bundle,
        cardUniqueKey: String
    ) {
        RVELog.info(
            TAG,
            "$cardUniqueKey,callUMSToPassClickEvent start"
        )
        runCatching {
            val providerClient: ContentProviderClient = contextProxy.acquireClient("com.oplus.garsatia.ums.cardservice.provider.AssistantProvider")
                ?: run {
                    RVELog.error(
                        TAG,
                        "$cardUniqueKey,callUMSToPassClickEvent failed,acquireUnstableContentProviderClient error." +
                            "because providerClient is null"
                    )
                    // runCatching is inline, so this return exits callUmsClickProvider itself
                    // without reaching onFailure.
                    return
                }
            bundle.putString("uri", uri)
            bundle.putString("method", method)
            // use closes the client after the call, also when call throws.
            providerClient.use { client ->
                client.call("clickCallBusinessProvider", null, bundle)
            }
        }.onFailure {
            RVELog.error(
                TAG,
                "$cardUniqueKey,callUMSToPassClickEvent error",
                throwable = it
            )
        }
    }

    /**
     * Filter results keep wx jump intents, so an empty list means nothing wx-related and nothing
     * resolvable. In that case the interceptor still receives the unfiltered list minus wx
     * intents, its answer is only logged, and the sdk starts nothing.
     */
    fun dealWithIntentList(
        contextProxy: ContextProxy,
        elveToEventData: ElveToEventData,
        intentList: List<Intent>,
        targetView: View?,
        clickInterceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        val validIntentList = filterValidIntent(intentList, contextProxy.getContext(), cardUniqueKey)
        if (validIntentList.isEmpty()) {
            val isEntranceIntercept: Boolean? = clickInterceptor?.invoke(ClickHelper.removeWxJumpIntents(intentList), targetView)
            RVELog.debug(
                TAG,
                "$cardUniqueKey,${elveToEventData.describe()}dealWithIntentList, validIntentList is empty," +
                    "isEntranceIntercept:$isEntranceIntercept"
            )
            return
        }
        RVELog.info(
            TAG,
            "$cardUniqueKey,${elveToEventData.describe()}dealWithIntentList, " +
                "after filter,intentList.size: ${validIntentList.size}"
        )

        ClickHelper.dealWithValidIntent(contextProxy, elveToEventData, validIntentList, targetView, clickInterceptor, cardUniqueKey)

    }

    /**
     * The cached data holds the intents that followed the wx intent sent by dealWithWxIntent,
     * together with the original interceptor. A result code of 0 posts a follow-up activity intent
     * to the main thread. Any other code falls back to those parked intents.
     */
    fun dealWithWxResultCode(contextProxy: ContextProxy, elveToId: String, resultCode: Int, cardUniqueKey: String = "") {
        RVELog.info(TAG, "$cardUniqueKey,dealWithWxResultCode,elveToId:$elveToId,resultCode:$resultCode")
        // remove, not get, so each elveToId result is handled at most once; a repeated or unknown
        // id finds nothing and returns.
        val elveToEventCacheData: ElveToEventCacheData = ElveToEventCache.getInstance().remove(elveToId) ?: run {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithWxResultCode, " +
                    "elveToId:$elveToId, elveToEventCacheData == null,just return!"
            )
            return
        }
        if (resultCode == 0) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithWxResultCode, " +
                    "elveToId:$elveToId,wx jump success!"
            )
            val intent = Intent("oplus.intent.action.JUMP_WX_ACTIVITY").apply {
                setPackage("com.oplus.garsatia.ums")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            CoroutineScope(Dispatchers.Main).launch(block = WxResultCallbackCoroutine(elveToEventCacheData, intent))
        } else {
            // Nothing was parked behind the wx intent, so a failure ends here.
            if (elveToEventCacheData.intentList.isEmpty()) {
                RVELog.info(
                    TAG,
                    "$cardUniqueKey,dealWithWxResultCode, " +
                        "elveToId:$elveToId, do not have backUp intent,just return!"
                )
            } else {
                val restCommonIntentList = ClickHelper.removeWxJumpIntents(elveToEventCacheData.intentList)
                RVELog.info(
                    TAG,
                    "$cardUniqueKey,dealWithWxResultCode elveToId:$elveToId, " +
                        "restCommonIntentList.size:${restCommonIntentList.size}"
                )
                // When the next parked intent is another wx jump, WxResultChecker decides. For
                // parked [wx2, A]: not success launches A as a common intent; success sends wx2
                // through dealWithWxIntent and parks [A] again.
                if (ClickHelper.isWxJumpIntent(elveToEventCacheData.intentList.first())) {
                    if (!WxResultChecker.isSuccess(resultCode)) {
                        ClickHelper.dealWithCommonIntent(
                            contextProxy,
                            restCommonIntentList,
                            null,
                            elveToEventCacheData.clickInterceptor,
                            cardUniqueKey
                        )
                    } else {
                        ClickHelper.dealWithWxIntent(
                            elveToEventCacheData.elveToEventData,
                            elveToEventCacheData.intentList,
                            elveToEventCacheData.clickInterceptor,
                            cardUniqueKey
                        )
                    }
                } else {
                    // The target view is gone by now, so null is passed for it.
                    ClickHelper.dealWithCommonIntent(
                        contextProxy,
                        restCommonIntentList, null, elveToEventCacheData.clickInterceptor, cardUniqueKey
                    )
                }
            }
        }
    }

    /**
     * Keeps, in order, each intent resolving to at least one activity; wx jump intents are kept
     * regardless. The T-and-later branch only switches to the ResolveInfoFlags overload of the
     * same query.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun filterValidIntent(intentList: List<Intent>, context: Context, cardUniqueKey: String): List<Intent> {
        RVELog.info(TAG, "$cardUniqueKey,filterValidIntent,before filter:$intentList")
        val packageManager = context.packageManager
        var validIntentList = ArrayList<Intent>()
        if (GlobalUtils.isAtLeastT) {
            for (intent in intentList) {
                val resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()))
                if (resolveInfos.isEmpty() && !isWxJumpIntent(intent)) continue
                validIntentList.add(intent)
            }
        } else {
            for (intent in intentList) {

                val resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
                if (resolveInfos.isEmpty() && !isWxJumpIntent(intent)) continue
                validIntentList.add(intent)
            }
        }
        RVELog.info(TAG, "$cardUniqueKey,filterValidIntent,after filter:$validIntentList")
        return validIntentList
    }

    /**
     * Expects a non-empty list, since first() throws otherwise; dealWithIntentList returns early
     * on empty. Only the first element picks the route, and the common branch drops any wx intents
     * further down the list.
     */
    private fun dealWithValidIntent(
        contextProxy: ContextProxy,
        elveToEventData: ElveToEventData,
        validIntentList: List<Intent>,
        targetView: View?,
        clickInterceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        RVELog.info(
            TAG,
            "$cardUniqueKey,${elveToEventData.describe()}" +
                "dealWithValidIntent begin,validIntentList = $validIntentList"
        )
        if (isWxJumpIntent(validIntentList.first())) {
            // Must precede dealWithWxIntent, whose sendMessage uses this proxy.
            getWxCache().initContext(contextProxy, "oplus.intent.action.JUMP_WX_SERVICE", "com.oplus.garsatia.ums")
            dealWithWxIntent(elveToEventData, validIntentList, clickInterceptor, cardUniqueKey)
        } else {
            dealWithCommonIntent(contextProxy, removeWxJumpIntents(validIntentList), targetView, clickInterceptor, cardUniqueKey)
        }
    }

    /**
     * With no interceptor, the whole list's iterator goes to loopStartActivity. With one, the
     * interceptor sees the full list; if it returns false, the sdk starts only the first intent,
     * and if true, nothing is started here.
     */
    private fun dealWithCommonIntent(
        contextProxy: ContextProxy,
        validIntentList: List<Intent>,
        targetView: View?,
        clickInterceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        if(validIntentList.isEmpty()) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithCommonIntent ignore, validIntentList is empty"
            )
            return
        }
        RVELog.info(
            TAG,
            "$cardUniqueKey,dealWithCommonIntent begin"
        )
        if (clickInterceptor == null) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithCommonIntent, " +
                    "clickInterceptor is null,handle click event by sdk"
            )
            loopStartActivity(contextProxy, validIntentList.iterator())
            return
        }
        val isEntranceIntercept = clickInterceptor.invoke(validIntentList, targetView)
        if (!isEntranceIntercept) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithCommonIntent,startActivity,entrance not intercept startActivity, " +
                    "handle click event by sdk"
            )
            ContextUtils.startActivitySafely(contextProxy, validIntentList.first())
        } else {
            RVELog.info(
                TAG,
                "$cardUniqueKey,dealWithCommonIntent,startActivity, click Intent handled by" +
                    " entrance,sdk do nothing!"
            )
        }
    }

    /**
     * The key comes from serviceId and entrance. The first intent's uri and code go into the
     * message bundle, and every later intent, common ones included, is parked with the
     * interceptor. For [wx, A, B] the bundle carries wx's extras and the cache gets [A, B].
     */
    private fun dealWithWxIntent(
        elveToEventData: ElveToEventData,
        validIntentList: List<Intent>,
        clickInterceptor: ((List<Intent>, View?) -> Boolean)?,
        cardUniqueKey: String
    ) {
        val elveToId = ElveToEventCache.getInstance().buildEventKey(elveToEventData.serviceId, elveToEventData.entrance)
        RVELog.info(
            TAG,
            "$cardUniqueKey,dealWithWxIntent,elveToId:$elveToId"
        )
        val firstWxIntent: Intent = validIntentList.first()
        // Adds the key to the caller's intent object in place.
        firstWxIntent.putExtra("elveToId", elveToId)
        val wxUri = firstWxIntent.getStringExtra("wxUri")
        val aldeVikCode = firstWxIntent.getIntExtra("wxAldeVik", -1)
        val bundle = Bundle().apply {
            putString("elveToId", elveToId)
            putString("wxUri", wxUri)
            putInt("wxAldeVik", aldeVikCode)
        }
        // subList is a view backed by validIntentList, so the cache holds that view rather than a
        // copy.
        val restIntentList = if (validIntentList.size > 1) validIntentList.subList(1, validIntentList.size) else emptyList()
        val elveToEventCacheData = ElveToEventCacheData(elveToEventData, restIntentList, clickInterceptor)
        // Stored before sendMessage so the result handled by dealWithWxResultCode can find the
        // entry.
        ElveToEventCache.getInstance().put(elveToId, elveToEventCacheData)
        getWxCache().sendMessage(bundle, cardUniqueKey)
    }

    /**
     * Identified by action alone; package and extras are not checked.
     */
    private fun isWxJumpIntent(firstIntent: Intent) = "oplus.intent.action.JUMP_WX_SERVICE" == firstIntent.action

    /**
     * Returns a new list in the original order and leaves the input untouched.
     */
    private fun removeWxJumpIntents(validIntentList: List<Intent>): List<Intent> {
        val restIntentList = mutableListOf<Intent>()
        for (it in validIntentList) {
            if (!isWxJumpIntent(it)) {
                restIntentList.add(it)
            }
        }
        return restIntentList
    }

    private fun createIntentByUri(info: SeedlingActivityInfo, cardUniqueKey: String): Intent? {
        val action: String? = info.uri?.trim()?.takeIf { it.isNotEmpty() }?.substringAfter("nativeapp://")
        // Blank or missing data leaves the intent without data.
        var data = info.data?.trim()?.let { if (it.isNotEmpty()) Uri.parse(it) else null }
        if (Intent.ACTION_VIEW == action && data == null) {
            RVELog.info(
                TAG,
                "$cardUniqueKey,createIntentByUri," +
                    "action == Intent.ACTION_VIEW && data == " +
                    "null,return null intent!"
            )
            return null
        }
        val params: String? = info.params?.trim()?.takeIf { it.isNotEmpty() }
        val intent = Intent()
        action?.let { intent.action = it }
        data?.let { intent.data = it }
        var jsonParams: JSONObject? = null;
        if (params != null) {
            try {
                jsonParams = JSONObject(params)
            } catch (e: JSONException) {
                RVELog.error(
                    TAG,
                    "$cardUniqueKey,createIntentByUri error, params can not cast to JSONObject: ${e.message}"
                )
            }
        }
        jsonParams?.let { paramsObject ->
            val iterator: Iterator<String> = paramsObject.keys()
            iterator.forEach { key ->
                intent.putExtra(key, paramsObject.optString(key))
            }
        }
        // Assignment replaces any flags set earlier.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        RVELog.info(TAG, "$cardUniqueKey,createIntentByUri, intent: $intent")
        return intent
    }

    private fun createIntentByPackage(context: Context, info: SeedlingActivityInfo): Intent? {
        val intent: Intent? = info.packageName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                context.packageManager.getLaunchIntentForPackage(it)?: run {
                    RVELog.info(TAG, "createIntentByPackage, intent is null")
                    null
                }
            }
        RVELog.info(TAG, "createIntentByPackage, intent: $intent")
        return intent
    }

    @Suppress("NestedBlockDepth")
    private fun matchWxUserNameAndPath(targetUrl: String, whiteUrl: String): Boolean {
        val whiteUri = Uri.parse(whiteUrl)
        RVELog.info(TAG, "matchWxUserNameAndPath, whiteUri:$whiteUri")
        val whiteUserName = whiteUri.getQueryParameter("userName")
        RVELog.info(TAG, "matchWxUserNameAndPath, whiteUserName:$whiteUserName")
        val whitePath = whiteUri.getQueryParameter("path")
        RVELog.info(TAG, "matchWxUserNameAndPath, whitePath:$whitePath")

        val targetUri = Uri.parse(targetUrl)
        RVELog.info(TAG, "matchWxUserNameAndPath, targetUri:$targetUri")
        val targetUserName = targetUri.getQueryParameter("userName")
        RVELog.info(TAG, "matchWxUserNameAndPath, targetUserName:$targetUserName")
        val targetPath = targetUri.getQueryParameter("path")
        RVELog.info(TAG, "matchWxUserNameAndPath, targetPath:$targetPath")
        val isUserNameMatch = targetUserName == whiteUserName
        var isPathMatch: Boolean

        if(targetPath == null){
            isPathMatch = true
        } else {
            if (whitePath == null || whitePath.isEmpty()) isPathMatch = false
            else {
                isPathMatch = targetPath.contains(whitePath)
            }
        }

        RVELog.info(TAG, "isUserNameMatch:$isUserNameMatch,isPathMatch:$isPathMatch")
        return isUserNameMatch && isPathMatch
    }
}
