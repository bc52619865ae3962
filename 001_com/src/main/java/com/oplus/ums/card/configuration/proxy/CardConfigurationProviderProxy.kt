/*
 * Serves a content provider's query and call entry points for card configuration, routing each
 * request to the injected CardConfigManager, CardLifecycle or CardSwitchingStrategyStore and
 * packing the answer into a Cursor or Bundle. onCreate subscribes to the manager's card and extra
 * subjects for logging and starts collecting the switching strategy flow. It then launches module
 * init and manager init as two independent IO coroutines and returns, so nothing here waits for
 * them before query or call is served. query matches two URI shapes, while call dispatches on a
 * method-name string. Most replies carry a "result" boolean, which is false for unknown names.
 */
package com.oplus.ums.card.configuration.proxy

import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.oplus.statistics.OplusTrack
import com.oplus.ums.card.common.CompressHelper
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.AtomTracker
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigChecks
import com.oplus.ums.card.configuration.CardConfigExtra
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.CardLifecycle
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyStore
import com.oplus.ums.card.configuration.repository.MissingCardHandler
import com.oplus.ums.card.middle.login.LoginService
import com.oplus.ums.card.middle.request.ServiceClient
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implements KoinComponent so the `by inject()` fields below resolve lazily from Koin on first
 * access rather than at construction.
 */
class CardConfigurationProviderProxy : BaseProviderCallProxy(), KoinComponent {

    /**
     * Code 1 takes two wildcard segments after queryCardConfigList, read as start and end in
     * query. Code 2 is the bare queryCardConfig path. Any other URI yields NO_MATCH and reaches
     * the else branch of query.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(
            "com.oplus.garsatia.ums.card.configuration.provider",
            "queryCardConfigList/*/*",
            1
        )
        addURI(
            "com.oplus.garsatia.ums.card.configuration.provider",
            "queryCardConfig",
            2
        )
    }

    private val context: Context by inject()

    internal val cardConfigManager: CardConfigManager by inject()

    private val cloudConfigService: CardLifecycle by inject()

    private val cardSwitchingRepository: CardSwitchingStrategyStore by inject()

    /**
     * Returns true at once. The two launched coroutines have no ordering between them, so module
     * init and manager init may run concurrently.
     */
    override fun onCreate(): Boolean {
        // The subscription handles returned here are only logged at the end of onCreate and are
        // not kept anywhere.
        val cloudConfigResultConsumer = cardConfigManager.cardsSubject
            .subscribe {
                CardLogger.debug(TAG, "cards changed:$it")
            }

        val cloudConfigExtraConsumer = cardConfigManager.cardExtrasSubject
            .subscribe {
                CardLogger.debug(TAG, "card extras changed:$it")
            }

        // ====subscribe card switching mapping change
        subscribeCardSwitchingMappingChange()

        CardLogger.debug(TAG, "onCreate: $cloudConfigResultConsumer,$cloudConfigExtraConsumer")
        CoroutineScopes.getIoScope().launch {
            onConfigurationModuleInit()
        }

        // =====init card config manager
        CoroutineScopes.getIoScope().launch {
            CardLogger.debug(TAG, "init CardConfigurationManager")
            cardConfigManager.init()
        }

        return true
    }

    /**
     * Collects strategy changes on the IO scope, handing each value to a closure that receives
     * this proxy. An exception from the flow or from the onEach step is caught and ends
     * collection, and nothing here resubscribes.
     */
    private fun subscribeCardSwitchingMappingChange() {
        cardSwitchingRepository.strategyFlow
            .onEach(CardConfigurationProviderProxySubscribeCardSwitchingMappingChangeClosure(this))
            .catch(CardConfigurationProviderProxySubscribeCardSwitchingMappingChangeClosure2())
            .launchIn(CoroutineScopes.getIoScope())
    }

    /**
     * Shared reply shape for methods that report only success or failure under KEY_RESULT.
     */
    private fun createResultBundle(result: Boolean): Bundle {
        return Bundle().apply {
            putBoolean(KEY_RESULT, result)
        }
    }

    /**
     * Returns null when the URI does not match, when the range segments are invalid, or when
     * queryCardConfig arrives without selectionArgs.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        CardLogger.debugLazy(TAG) { "query uri:$uri projection:${projection.contentToString()} selection:$selection selectionArgs:${selectionArgs.contentToString()} sortOrder:$sortOrder" }

        var cursor: Cursor? = null
        when (uriMatcher.match(uri)) {
            1 -> {
                val segments = uri.pathSegments
                // 假如你的URI是类似 content://authority/path1/10/20，那么 segments 会包含 ["path1", "10", "20"]
                val start = segments[1].toIntOrNull()
                val end = segments[2].toIntOrNull()
                if (start != null && end != null && start >= 0 && end >= 0) {
                    cursor = cardConfigManager.queryCardsCursorRange(start, end)
                }
            }

            2 -> {
                if (!selectionArgs.isNullOrEmpty()) {
                    // Converting to a set collapses duplicates, e.g. ["a","a","b"] is queried as
                    // {"a","b"}.
                    cursor = cardConfigManager.queryCardsCursor(selectionArgs.toSet())
                }
            }

            else -> {
                CardLogger.debug(TAG, "Permission denied, can not match query uri");
            }
        }

        return cursor
    }

    @Suppress("CyclomaticComplexMethod")
    @Throws(InterruptedException::class)
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        CardLogger.debug(TAG, "call method $method, arg $arg")
        when (method) {
            "initConfigurationManager" -> {
                cardConfigManager.init()
                return createResultBundle(true)
            }

            "hasCloudConfigCache" -> {
                val result = cloudConfigService.isEnabled()
                return createResultBundle(result)
            }

            "requestCloudCard" -> {
                requestCloudCard()
                return createResultBundle(true)
            }

            "hasRequestCloudUpdate" -> {
                val result = hasRequestCloudUpdateInner()
                return createResultBundle(result)
            }

            "requestScanCard" -> {
                requestScanCard()
                return createResultBundle(true)
            }

            "requestUpdateCard" -> {
                val result = requestUpdateCard()
                return createResultBundle(result)
            }

            "card_switching_mapping" -> {
                // runBlocking holds the calling thread until the suspend function completes, so a
                // slow strategy store delays the provider caller.
                val result = runBlocking {
                    getCardSwitchingMappingResult(extras)
                }
                return result
            }

            "card_switching_confirm" -> {
                val result = runBlocking {
                    getCardSwitchingConfirmResult(extras)
                }
                return result
            }

            "publishCardConfigs" -> {
                val result = publishCardConfigs()
                return createResultBundle(result)
            }

            "getCardConfigs" -> {
                val result = getCardConfigs()
                return toResultBundle(result)
            }

            "getCardConfigExtras" -> {
                val result = getCardConfigExtras()
                return toResultBundle(result)
            }

            "getCardConfigsWithEntrance" -> {
                return getCardConfigListWithEntrance(extras)
            }

            "getCardConfigList" -> {
                return getCardConfigList(extras)
            }

            "sendCardConfigData" -> {
                return sendCardConfigData(arg)
            }

            "clearDevCardConfigData" -> {
                return clearDevCardConfigData()
            }

            "queryAllFilteredCard" -> {
                return queryAllFilteredCard()
            }

            "queryServiceIdList" -> {
                return queryServiceIdList(extras)
            }

            "queryMissingCardConfig" -> {
                return queryMissingCardConfig(extras)
            }

            "clearConfigEntities" -> {
                return clearConfigEntities()
            }

            "getAllDataFromServer" -> {
                return getAllDataFromServer()
            }

            "missingCardConfig" -> {
                // Replies true whether or not either missing-card handler actually ran.
                missingCardConfig(extras)
                return createResultBundle(true)
            }

            else -> {
                CardLogger.warn(TAG, "call denied, unsupported method:$method")
            }
        }
        return createResultBundle(false)
    }

    @Suppress("CyclomaticComplexMethod")
    private fun missingCardConfig(extras: Bundle?) {
        // The array key wins; the single key is read only when no array is present. For example,
        // cardTypeArray [3,3,5] gives {3,5}, cardType 7 alone gives {7}, and neither gives null.
        // -1 is the absent marker, so a real type of -1 cannot be passed singly.
        val types: Set<Int>? = extras?.getIntArray(EXTRA_CARD_TYPE_ARRAY)?.toSet() ?: run {
            val cardType = extras?.getInt(EXTRA_CARD_TYPE, -1) ?: -1
            if (cardType == -1) {
                null
            } else {
                setOf(cardType)
            }
        }

        // Same precedence as for card types: serviceIdArray first, then a single serviceId, and
        // null when both are absent.
        val types2: Set<String>? = extras?.getStringArray(EXTRA_SERVICE_ID_ARRAY)?.toSet() ?: run {
            val id = extras?.getString(EXTRA_SERVICE_ID)
            if (id == null) {
                null
            } else {
                setOf(id)
            }
        }

        CardLogger.debugLazy(TAG) {
            "missingCardConfig types:$types, ${types?.isEmpty()} types2:$types2, ${types2?.isEmpty()} "
        }
        // An empty array yields an empty set, which is skipped just like null, so handlers only
        // see at least one value.
        if (!types.isNullOrEmpty()) {
            MissingCardHandler.handleMissingCardTypes(types)
        }
        if (!types2.isNullOrEmpty()) {
            MissingCardHandler.handleMissingServiceIds(types2)
        }
    }

    private fun requestCloudCard(): Boolean {
        cardConfigManager.refresh()
        return true
    }

    private fun requestScanCard(): Boolean {
        cloudConfigService.stop()
        return true
    }

    private fun requestUpdateCard(): Boolean {
        cardConfigManager.reload()
        return true
    }

    private fun hasRequestCloudUpdateInner() = cardConfigManager.isReady()

    /**
     * Returns result false alone when switching is unsupported or the bundle is null. Otherwise
     * result reports whether parsing produced a value, and data always holds the toJson3 output of
     * the parse result, even when that result is null.
     */
    private suspend fun getCardSwitchingMappingResult(bundle: Bundle?): Bundle {
        if (!ServiceClient.isCardSwitchingSupported()) {
            val logMessage = "getCardSwitchingMappingResult not supported"
            CardLogger.infoChunked(TAG, logMessage, false)
            return createResultBundle(false)
        }

        bundle ?: return createResultBundle(false)
        CardLogger.debugLazy(TAG) {
            "getCardSwitchingMappingResult param: ${JsonUtils.toJson3(bundle)}"
        }

        val strategyResult = cardSwitchingRepository.parseStrategyBundle(bundle)
        CardLogger.debugLazy(TAG) {
            "getCardSwitchingMappingResult param mapping: ${JsonUtils.toJson3(strategyResult)}"
        }

        val success = strategyResult != null
        val block: (Bundle) -> Unit = {
            it.putString(KEY_DATA, JsonUtils.toJson3(strategyResult))
        }
        return Bundle().apply {
            putBoolean(KEY_RESULT, success)
        }.also(block)
    }

    /**
     * Unlike the mapping call, the supported path never sets KEY_RESULT. The caller gets an empty
     * Bundle when ids are missing or empty, otherwise a Bundle holding only the JSON of the
     * confirm result under KEY_DATA.
     */
    private suspend fun getCardSwitchingConfirmResult(bundle: Bundle?): Bundle {
        if (!ServiceClient.isCardSwitchingSupported()) {
            val logMessage = "getCardSwitchingConfirmResult not supported"
            CardLogger.infoChunked(TAG, logMessage, false)
            return createResultBundle(false)
        }

        return Bundle(0).apply {
            val ids: List<String>? = bundle?.getStringArrayList(KEY_IDS)
            CardLogger.debugLazy(TAG) { "getCardSwitchingConfirmResult param ids: ${JsonUtils.toJson3(ids)}" }

            // return@apply leaves only the apply block, so the empty Bundle is still returned.
            if (ids.isNullOrEmpty()) return@apply

            val confirmResult = cardSwitchingRepository.queryStrategyEnabled(ids)
            CardLogger.debugLazy(TAG) { "getCardSwitchingConfirmResult confirmResult: ${JsonUtils.toJson3(confirmResult)}" }

            val confirmJson = JsonUtils.toJson3(confirmResult)
            putString(KEY_DATA, confirmJson)
        }
    }

    private fun publishCardConfigs(): Boolean {
        cloudConfigService.publish()
        return true
    }

    /**
     * The subject is read right after refresh is called. When it holds no value, an empty
     * CachedResult list is returned in its place.
     */
    private fun getCardConfigs(): CardConfigResult2<List<CardConfig>> {
        cardConfigManager.refresh()
        return cardConfigManager.cardsSubject.value ?: CardConfigResult2.CachedResult(emptyList())
    }

    private fun getCardConfigExtras(): CardConfigResult2<List<CardConfigExtra>> = cardConfigManager.cardExtrasSubject.value ?: CardConfigResult2.CachedResult(emptyList())

    /**
     * 将卡片列表序列化为 json 后压缩，以 byte[] 返回
     */
    private fun getCardConfigListWithEntrance(extras: Bundle?): Bundle {
        // Timing spans lookup, serialization and compression, and is reported with the list size
        // to AtomTracker once the Bundle is built.
        val start = System.currentTimeMillis()
        val result = cardConfigManager.getCardFromBundle(extras)
        // A null lookup result gives status 2 and an empty list, the same status code
        // toResultBundle uses for its fallback case.
        val status = result?.status ?: 2
        val dataList = result?.data ?: emptyList()
        CardLogger.debugLazy(TAG) { "getCardConfigsWithEntrance result:$status dataList:${dataList.size} to be compressed" }

        CardLogger.debugLazyEach(TAG, dataList) { "getCardConfigsWithEntrance result config:$it" }
        val jsonString = JsonUtils.toJson3(dataList)
        // If toJson3 returns null, compressedData is null and KEY_DATA stores null. KEY_RESULT is
        // still true in that case.
        val compressedData = jsonString?.toByteArray(Charsets.UTF_8)?.let { CompressHelper.compressDataLogged(it) }
        return Bundle().apply {
            putBoolean(KEY_RESULT, true)
            putInt(KEY_STATUS, status)
            putByteArray(KEY_DATA, compressedData)
        }.also {
            val end = System.currentTimeMillis()
            val costMills = end - start
            AtomTracker.trackSearch(dataList.size, costMills)
        }
    }

    private fun getCardConfigList(extras: Bundle?): Bundle {
        // argValue must be present. getString falls back to "type" when selection is absent or
        // null, and any other selection is rejected.
        if (extras == null || !extras.containsKey(KEY_ARG_VALUE)) {
            CardLogger.warn(TAG, "call failed: invalid arg value")
            return createResultBundle(false)
        }
        val key = extras.getString(KEY_SELECTION, SELECTION_CARD_TYPE)
        if (key != SELECTION_CARD_TYPE) {
            CardLogger.infoChunked(TAG, "getCardConfigListFromDB fail, unsupported selection:$key", false)
            return createResultBundle(false)
        }
        // getInt returns 0 if argValue is stored under a non-int type.
        val cardType = extras.getInt(KEY_ARG_VALUE)
        val list = cardConfigManager.getCardIds(cardType)
        CardLogger.debug(TAG, "getCardConfigListFromDB success:$list")
        return Bundle().apply {
            // The success reply carries only KEY_DATA; callers tell success apart by that key,
            // because KEY_RESULT is set only on failure.
            putParcelableArray(KEY_DATA, list.toTypedArray())
        }
    }

    /**
     * The first element of the resolver's pair becomes KEY_CODE and the second becomes
     * KEY_MESSAGE.
     */
    private fun sendCardConfigData(arg: String?): Bundle {
        val cardRs = cardConfigManager.resolveCardKey(arg)
        return Bundle().apply {
            putInt(KEY_CODE, cardRs.first)
            putString(KEY_MESSAGE, cardRs.second)
        }
    }

    private fun clearDevCardConfigData(): Bundle {
        val cardRs = cardConfigManager.getCardVersion()
        return Bundle().apply {
            putInt(KEY_CODE, cardRs.first)
            putString(KEY_MESSAGE, cardRs.second)
        }
    }

    private fun queryAllFilteredCard(): Bundle {
        return Bundle().apply {
            putBoolean(KEY_RESULT, true)
        }
    }

    /**
     * The writer gets this proxy and the caller's extras, and is invoked on a Bundle already
     * holding result true. Only what it writes before invoke returns reaches the caller.
     */
    private fun queryServiceIdList(extras: Bundle?): Bundle {
        val asyncFunction = CardTypeBundleWriter(this, extras)
        val bundle = Bundle().apply {
            putBoolean(KEY_RESULT, true)
        }
        asyncFunction.invoke(bundle)
        return bundle
    }

    /**
     * Follows the same pattern as queryServiceIdList, using CardConfigurationResultHandler on a
     * Bundle preset with result true.
     */
    private fun queryMissingCardConfig(extras: Bundle?): Bundle {
        val asyncFunction = CardConfigurationResultHandler(this, extras)
        val bundle = Bundle().apply {
            putBoolean(KEY_RESULT, true)
        }
        asyncFunction.invoke(bundle)
        return bundle
    }

    private fun getAllDataFromServer(): Bundle {
        cardConfigManager.destroy()
        return createResultBundle(true)
    }

    private fun clearConfigEntities(): Bundle {
        cloudConfigService.flush()
        return createResultBundle(true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun toResultBundle(result: CardConfigResult2<*>): Bundle {
        return Bundle().also {
            when {
                CardConfigChecks.isActiveState(result) -> {
                    it.putInt(KEY_STATUS, 0)
                }
                CardConfigChecks.isInactiveState(result) -> {
                    it.putInt(KEY_STATUS, 1)
                }
                else -> it.putInt(KEY_STATUS, 2)
            }
            val cards =
                when {
                    // The casts assume an active result is a SuccessResult and an inactive one is
                    // a CachedResult. A result passing a check while being another type would
                    // throw ClassCastException here.
                    CardConfigChecks.isActiveState(result) -> (result as CardConfigResult2.SuccessResult<*>).data
                    CardConfigChecks.isInactiveState(result) -> (result as CardConfigResult2.CachedResult<*>).data
                    else -> null
                }
            // Every element must be Parcelable to be stored in the array passed to
            // putParcelableArray.
            val configs = (cards as Collection<Parcelable>?)?.toTypedArray()
            CardLogger.debug(TAG, "configs:${configs?.size}")
            it.putParcelableArray(KEY_DATA, configs)
        }
    }

    /**
     * Runs on the IO scope from onCreate. It initializes the statistics library with the injected
     * context, logs feature options, and calls init on LoginService only when injectFactory
     * returns an instance.
     */
    private fun onConfigurationModuleInit() {
        CardLogger.debug(TAG, "onConfigurationModuleInit")
        // start statistics init
        OplusTrack.init(context)

        FeatureOption.printLog()

        Injector.injectFactory<LoginService>()?.init()
    }

    /**
     * These strings are the Bundle contract shared with provider clients. Renaming any of them
     * breaks callers that read or send those keys, including the EXTRA keys that missingCardConfig
     * reads.
     */
    private companion object {
        const val TAG = "CardConfigurationProxy"
        const val KEY_RESULT = "result"
        const val KEY_STATUS = "status"
        const val KEY_DATA = "data"
        const val KEY_CODE = "code"
        const val KEY_MESSAGE = "message"
        const val KEY_IDS = "ids"
        const val KEY_SELECTION = "selection"
        const val KEY_ARG_VALUE = "argValue"
        const val SELECTION_CARD_TYPE = "type"
        const val EXTRA_CARD_TYPE_ARRAY = "cardTypeArray"
        const val EXTRA_CARD_TYPE = "cardType"
        const val EXTRA_SERVICE_ID_ARRAY = "serviceIdArray"
        const val EXTRA_SERVICE_ID = "serviceId"
    }

}
