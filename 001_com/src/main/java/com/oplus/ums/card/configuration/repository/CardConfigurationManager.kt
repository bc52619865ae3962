/*
 * Serves card configurations by keeping the latest repository result in a BehaviorSubject and
 * answering lookups, filters and cursor queries from it. init() must run before that cache fills:
 * it forwards configRepository.configChangeSubject into configsSubject, so getAllCards,
 * getSelectedCard and the queries that read them return null or empty until the first result
 * arrives. Collaborators are resolved lazily from Koin, after the class's init block has loaded
 * the card-config module. Scans, server requests and repository refreshes run on the IO coroutine
 * scope. The preview methods check a content-provider debug switch before pushing or clearing
 * developer card data.
 */
package com.oplus.ums.card.configuration.repository

import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import androidx.window.embedding.RepositoryTaskSupplier
import com.oplus.ums.card.common.BundleExt
import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.track.CardConfigMonitor
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigExtra
import com.oplus.ums.card.configuration.CardConfigField
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardConfigResult
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.CardLifecycle
import com.oplus.ums.card.configuration.customQueryFields
import com.oplus.ums.card.configuration.data.CardConfigColumns
import com.oplus.ums.card.configuration.data.CardConfigLogSupplier
import com.oplus.ums.card.configuration.data.convert.LazyMessageSupplier
import com.oplus.ums.card.configuration.data.convert.CardConfigMapper as CardConfigDataMapper
import com.oplus.ums.card.configuration.data.vo.PreviewArgBean
import com.oplus.ums.card.configuration.data.vo.PreviewResultCode
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.isActiveState
import com.oplus.ums.card.configuration.isInactiveState
import com.oplus.ums.card.configuration.ConfigListUtils.containsItem as matchesValues
import com.oplus.ums.card.configuration.ConfigListUtils.parseIntSet
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.DevCardConfigCache
import com.oplus.ums.card.configuration.repository.local.impl.SeedingSubscriptionHelper
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.ums.card.middle.ocs.OCSCache
import com.oplus.ums.card.middle.utils.JsonUtils
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "CardConfigurationManager"

/**
 * Each `by inject()` property below is lazy, so it is resolved on first use rather than at
 * construction.
 */
internal class CardConfigurationManager : CardConfigManager, CardLifecycle, KoinComponent {
    private val cachedScanner: CachedScanner by inject()
    private val rpkCachedScanner: RpkCachedScanner by inject()
    private val configRepository: CardConfigRepository2 by inject()
    private val cloudRepository: CardSwitchingNotifier by inject()
    private val authManager: AuthManager by inject()
    private val threadScheduler: CardExecutorHolder by inject()
    private val extrasRepository: CardConfigDataSource by inject()
    private val cloudCardConfigStore: CloudCardConfigStore by inject()
    private val context: Context by inject()
    /**
     * Holds the disposable returned by the most recent subscribeConfigChanges call; each call
     * overwrites it.
     */
    internal var configSubscription: Disposable? = null
    /**
     * Latest configuration result; getAllCards and getSelectedCard read its current value, and it
     * is also handed to subscribers through getCardsSubject.
     */
    private val configsSubject =
        BehaviorSubject.create<CardConfigResult2<List<CardConfig>>>()
    /**
     * Flipped to true by the first init() call; later calls see it already set and only republish.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Runs at construction, before any injected property is first read, so the lazily injected
     * types can be resolved from the module loaded here.
     */
    init {
        CardLogger.debug(TAG, "initial...")
        //load koin modules
        loadKoinModules(CardConfigModules.cardConfigModule)

        CardLogger.debug(TAG, "initial over...")
    }

    /**
     * Each emission of the repository's change subject triggers a full reload. Supplying an error
     * consumer keeps RxJava from sending a stream error to its global error handler.
     */
    fun subscribeConfigChanges() {
        configSubscription =
            configRepository.changeSubject
                .subscribe(
                    {
                        reload()
                    },
                    {
                    }
                )
    }

    override fun publish() {
        CardLogger.debug(TAG, "publishCardConfigs: ")
        configRepository.publish()
    }

    override fun getCardsSubject(): BehaviorSubject<CardConfigResult2<List<CardConfig>>> {
        return configsSubject
    }

    override fun getCardExtrasSubject(): BehaviorSubject<CardConfigResult2<List<CardConfigExtra>>> {
        return extrasRepository.observeCardConfigExtras()
    }

    /**
     * Unwraps the cached result into a CardConfigResult: an active state is read as a
     * SuccessResult, an inactive one as a CachedResult, and any other state yields status 2 with
     * null data. Returns null while no result has been emitted.
     */
    override fun getSelectedCard(): CardConfigResult? {
            val result = configsSubject.value
            return result?.let {
                val status = when {
                    it.isActiveState() -> (it as CardConfigResult2.SuccessResult<List<CardConfig>>).status
                    it.isInactiveState() -> (it as CardConfigResult2.CachedResult<List<CardConfig>>).status
                    else -> 2
                }
                val data = when {
                    it.isActiveState() -> (it as CardConfigResult2.SuccessResult<List<CardConfig>>).data
                    it.isInactiveState() -> (it as CardConfigResult2.CachedResult<List<CardConfig>>).data
                    else -> null
                }
                CardConfigResult(status, data)
            }
        }

    /**
     * Counts the cards from getAllCards; it yields 0 both when nothing has been emitted yet and
     * when the list is empty.
     */
    override fun getCardCount(): Int {
            return allCards?.size ?: 0
        }

    override fun getKoin(): Koin {
        return super<KoinComponent>.getKoin()
    }

    /**
     * Same unwrapping as getSelectedCard, without the status; null for states that are neither
     * active nor inactive.
     */
    override fun getAllCards(): List<CardConfig>? {
            val result = configsSubject.value
            return result?.let {
                when {
                    it.isActiveState() -> (it as CardConfigResult2.SuccessResult<List<CardConfig>>).data
                    it.isInactiveState() -> (it as CardConfigResult2.CachedResult<List<CardConfig>>).data
                    else -> null
                }
            }
        }

    /**
     * Fire-and-forget: returns at once, and the server request runs later on the IO scope.
     */
    override fun refresh() {
        CoroutineScopes.getIoScope().launch {
            CardLogger.debugLazy(TAG, ServerRequestLog())
            cloudRepository.requestAllData(18, null)
        }
    }

    /**
     * Builds one row per cached card whose serviceId is in the given set. Cards that still carry
     * cardMaintain data are left out and only logged. An empty set or an empty cache gives a
     * cursor with columns and no rows.
     */
    override fun queryCardsCursor(serviceIds: Set<String>): MatrixCursor {
        CardConfigLogger.scheduleLoggerTask(3)
        val cursor = MatrixCursor(CardConfigColumns.COLUMNS)
        allCards?.forEach {
            if (serviceIds.contains(it.serviceId)) {
                it.takeIf { it.cardMaintain == null }?.let {
                    cursor.addRow(CardConfigColumns.row(it))
                    CardLogger.debugLazy(TAG) { "queryCardsCursor add: ${it.type}" }
                } ?: CardLogger.debugLazy(TAG, CardConfigLogSupplier(it, 1))
            }
        }
        CardLogger.debugLazy(TAG, LazyMessageSupplier(cursor, 1))
        return cursor
    }

    /**
     * Caps page at 5000 before asking the repository; for example, page 7000 becomes 5000, while
     * 30 passes unchanged. Smaller and negative values are not clamped.
     */
    override fun queryCardsCursorRange(page: Int, size: Int): MatrixCursor {
        val limit = if (page >= 5000) {
            5000
        } else {
            page
        }
        val cursor = MatrixCursor(CardConfigColumns.COLUMNS)
        val result = configRepository.getCardConfigPage(limit,size)
        // The pair's first element supplies the rows, and its second element is stored in the
        // cursor extras under "totalNumber" for paging callers.
        result.first.forEach { cursor.addRow(CardConfigColumns.row(it)) }
        cursor.extras = Bundle().apply { putInt("totalNumber", result.second) }
        return cursor
    }

    /**
     * compareAndSet lets exactly one caller run the setup below; every later call only republishes
     * the current configs.
     */
    override fun init() {
        if (!initialized.compareAndSet(false, true)) {
            publish()
            return
        }
        CardLogger.debugLazy(TAG) { "init" }

        // Results are delivered on the holder's executor before they reach configsSubject, so
        // subscribers to getCardsSubject receive them on that executor.
        configRepository.configChangeSubject
            .observeOn(threadScheduler.executor)
            .subscribe({
                configsSubject.onNext(it)
            }, {
            })
        // Each auth switch emission re-requests the file provider permission asynchronously.
        authManager.getAuthSwitchSubject().subscribe {
            checkFileProviderPermission()
        }

        OCSCache.init()

        // Resolved here, inside the one-time setup, to reset the shared caches before configs are
        // loaded again.
        val observerRegistry: CardObserverRegistry by inject()
        val switchingStrategyCache: CardSwitchingStrategyCache by inject()
        val hiddenPackageStore: HiddenPackageStore by inject()
        observerRegistry.clear()

        hiddenPackageStore.refresh()

        switchingStrategyCache.clear()

        // Runs both scanners synchronously on the calling thread before change tracking is set up.
        stop()
        CardConfigMonitor.track(4, "")
        // On newer OS versions, loading is driven by the repository's change subject; otherwise a
        // one-off load closure is launched on the IO scope.
        if (VersionUtils2.isOplusOs30OrLater()) {
            subscribeConfigChanges()
        } else {
            CoroutineScopes.getIoScope().launch(block = CardConfigurationManagerLoadOtaUpdateClosure(this))
        }

        CardLogger.debuggableFlow.asStateFlow()
            .onEach(CardConfigurationManagerSubscribeLoggerDebuggableChangeClosure())
            .catch(CardConfigurationManagerSubscribeLoggerDebuggableChangeClosure2())
            .launchIn(CoroutineScopes.getIoScope())
    }

    /**
     * dev模式刷新数据
     */
    @Synchronized
    override fun resolveCardKey(serviceId: String?): Pair<Int, String> {
        // Gated by the content-provider debug switch; when it is off, INVOKE_FAILED is returned
        // without parsing the argument.
        if (!isDevModeOpen()) {
            return Pair(
                PreviewResultCode.INVOKE_FAILED.code,
                "Debugging status is closed"
            )
        }
        var resultCode = PreviewResultCode.INVALID_PARAMS.code
        var resultMsg = "Arg is empty or Json parsing failed"
        // A null serviceId or JSON that fails to parse leaves args null, which keeps the
        // INVALID_PARAMS result. A parse that succeeds but has no cardConfig also keeps it.
        val args: PreviewArgBean? = kotlin.runCatching {
            serviceId?.let {
                JsonUtils.jsonToBean(
                    PreviewArgBean::class.java,
                    serviceId
                )
            }
        }.onFailure {
            CardLogger.error("DevCache", "getRawCardConfigPOFromJson json error:" + it.message)
        }.getOrNull()
        CardLogger.debug(TAG, "sendCardConfigData->$args")
        args?.cardConfig?.let {
            cloudCardConfigStore.notifyDataChangeForDev(it)
            resultCode = PreviewResultCode.SUCCEED.code
            resultMsg = "successful"
        }
        return Pair(resultCode, resultMsg)
    }

    /**
     * Rescans both local sources synchronously, so a caller blocks until both scans return.
     */
    override fun stop() {
        CardLogger.debug(TAG, "requestCardConfigsFromScan. ")
        cachedScanner.scan2()
        rpkCachedScanner.scan()
    }

    /**
     * Returns the first cached card whose type equals cardId, or null when there is none or the
     * cache is empty.
     */
    override fun getCardConfig(cardId: Int): CardConfig? {
        return allCards?.run { firstOrNull { it.type == cardId } }
    }

    /**
     * Filters the selected cards with conditions read from the bundle. Every condition must match
     * (logical AND), and the result keeps the selected status. Returns null when nothing is
     * cached, and the whole selected result when no conditions can be read.
     */
    override fun getCardFromBundle(extra: Bundle?): CardConfigResult? {
        CardConfigLogger.scheduleLoggerTask(2)
        val defaultValue = selectedCard
        val configs = defaultValue?.data
        if (defaultValue == null || configs.isNullOrEmpty()) {
            CardLogger.infoChunked(TAG, "queryCardConfigByCustom configs is empty", false)
            return null
        }
        val conditions = if (extra == null || extra.isEmpty) {
            CardLogger.warn(TAG, "parseRequest extra is null or empty")
            null
        } else {
            parseRequest(extra)
        }

        CardLogger.debugLazy(TAG, ConfigLogMessageSupplier(conditions, 0))

        // parseRequest always adds a CARD_MAINTAIN condition when it succeeds, so this early
        // return is reached only for a null or empty bundle, or when parsing threw.
        if (conditions.isNullOrEmpty()) return defaultValue
        CardLogger.debugLazy(TAG, CardConfigQueryLog(configs, 0))

        val result = mutableListOf<CardConfig>()
        configs.forEach { config ->
            if (conditions.isEmpty()) {
                result.add(config)
                return@forEach
            }
            var isMatched = true

            // 逐个检查每个条件
            for ((key, value) in conditions) {
                // A `continue` inside this when skips to the next condition without deciding the
                // match, so unknown keys and an empty DISTRIBUTE_TYPE value never exclude a card.
                val matches = when (key) {
                    CardConfigField.GROUP_ID.key -> matchesValues(value, config.groupId.toString())
                    CardConfigField.TYPE.key -> matchesValues(value, config.type.toString())
                    CardConfigField.SIZE.key -> matchesValues(value, config.size.toString())
                    CardConfigField.PACKAGE_NAME.key -> matchesValues(value, config.packageName)

                    CardConfigField.COMPONENT_NAME.key -> matchesValues(
                        value,
                        config.componentName
                    )

                    CardConfigField.CATEGORY.key -> matchesValues(
                        value,
                        config.category.toString()
                    )

                    // The value is a comma list of area bit masks; entries that are not integers
                    // are dropped, and a list with none left rejects the card. A card matches when
                    // all bits of any listed mask are set; for example, displayArea 6 matches "2"
                    // (6 and 2 = 2) but not "1". A card with displayArea 0 also matches when 1 or
                    // 2 is requested.
                    CardConfigField.DISPLAY_AREA.key -> {
                        val displayAreas = value.split(",").mapNotNull { it.toIntOrNull() }
                        if (displayAreas.isEmpty()) {
                            isMatched = false
                            break
                        }

                        // 单独处理displayArea
                        val includes = displayAreas.any { displayArea ->
                            config.displayArea and displayArea == displayArea
                        } || displayAreas.any {
                            (it == 1 || it == 2) && config.displayArea == 0
                        }
                        includes
                    }

                    CardConfigField.RESERVED_FLAG.key -> matchesValues(
                        value,
                        config.reservedFlag.toString()
                    )
                    CardConfigField.SERVICE_ID.key -> matchesValues(value, config.serviceId)

                    // "true" accepts every card; any other value, including the "false" default
                    // from parseRequest, keeps only cards with no cardMaintain data.
                    CardConfigField.CARD_MAINTAIN.key ->{
                        value == "true" || config.cardMaintain == null
                    }
                    CardConfigField.DISTRIBUTE_TYPE.key -> {
                        if (value.isEmpty()) {
                            continue
                        }
                        // Matches when the requested and configured distribute types share at
                        // least one integer; for example, "1,3" against "3,4" matches on 3.
                        parseIntSet(value).intersect(parseIntSet(config.distributeType)).isNotEmpty()
                    }
                    else -> {
                        continue
                    }
                }
                if (!matches) {
                    isMatched = false
                    break
                }
            }
            if (isMatched) {
                result.add(config)
            }
        }

        return CardConfigResult(status = defaultValue.status, data = result)
    }

    /**
     * Keeps only the whitelisted query fields of the request extras.
     */
    private fun parseRequest(extra: Bundle): Map<String, String>? {
        // Any exception while reading the bundle is logged and turns the whole result into null,
        // which makes getCardFromBundle return the unfiltered selection.
        return kotlin.runCatching {
            CardLogger.debugLazy(TAG, RepositoryTaskSupplier(1))
            val conditions = LinkedHashMap<String, String>()
            for (key in extra.keySet()) {
                // The sentinel default marks keys without a usable string value, so those keys are
                // skipped even when whitelisted.
                val value = extra.getString(key, "unknown_value")
                if (customQueryFields.any { it == key } && value != "unknown_value") {
                    conditions[key] = value
                    continue
                }
                CardLogger.debugLazy(TAG) { "parseRequest ignore field: $key" }
            }
            // Whitelisted entries from the serialized map are applied after the plain keys, so a
            // non-empty string there replaces a plain bundle value for the same key.
            with(BundleExt) { extra.getSerializableMap() }?.forEach { (key, rawValue) ->
                val value = rawValue as? String
                if (key is String && customQueryFields.any { it == key } && !value.isNullOrEmpty()) {
                    conditions[key] = value
                } else {
                    CardLogger.debugLazy(TAG) { "parseRequest ignore extra: $key" }
                }
            }
            // Defaults CARD_MAINTAIN to "false", so cards still carrying maintenance data are
            // excluded unless the caller asks otherwise.
            val field = CardConfigField.CARD_MAINTAIN
            if (!conditions.containsKey(field.key)) {
                conditions[field.key] = "false"
            }
            conditions
        }.onFailure {
            CardLogger.error(TAG, "parseRequest error: " + it)
        }.getOrNull()
    }

    /**
     * Reads straight from the repository rather than the cached subject, mapping each stored entry
     * to a CardConfig; the list is presized to the entry count.
     */
    override fun getCardIds(cardType: Int): ArrayList<CardConfig> {
        val allConfigExtras = configRepository.getCardConfigPos(cardType)

        val allConfigs = ArrayList<CardConfig>(allConfigExtras.size)
        allConfigExtras.forEach {
            allConfigs.add(CardConfigDataMapper.toCardConfig(it))
        }
        return allConfigs
    }

    /**
     * Maps each requested type string to the serviceId of the first cached card with that numeric
     * type. For example, ["12", "abc"] gives {"12" to that card's serviceId} when such a card
     * exists. Strings that do not parse or match no card are omitted, and repeated strings
     * collapse into one key.
     */
    override fun mapCardsById(cardType: ArrayList<String>): HashMap<String, String> {
        val allConfigs = allCards ?: emptyList()
        val map = HashMap<String, String>()

        cardType.forEach { targetSt ->
            val target = targetSt.toIntOrNull()
            var foundConfig: CardConfig? = null

            // The labelled run block lets return@outerLoop stop the forEach at the first match
            // instead of scanning the rest.
            run outerLoop@{
                allConfigs.forEach { item ->
                    if (target != null && item.type == target) {
                        foundConfig = item
                        return@outerLoop
                    }
                }
            }

            foundConfig?.let {
                map[targetSt] = it.serviceId
            }
        }

        return map
    }

    /**
     * Despite the method and parameter names, this filters the cached cards by serviceId equality;
     * with no cached cards it returns an empty list.
     */
    override fun getCardsByPackage(serviceId: String): List<CardConfig> {
        val configs = allCards ?: return emptyList()
        return configs.filter { it.serviceId == serviceId }
    }

    override fun isEnabled(): Boolean {
            return configRepository.isReady()
        }

    override fun isReady(): Boolean {
        return cloudRepository.isServerSynced()
    }

    /**
     * Inside the coroutine the steps run in order: both scans, then the server request, then the
     * repository refresh. The method itself returns before any of them runs.
     */
    override fun reload() {
        CardLogger.debug(TAG, "requestUpdateConfig.")
        CoroutineScopes.getIoScope().launch {
            cachedScanner.scan2()
            rpkCachedScanner.scan()
            cloudRepository.requestAllData(18, null)

            configRepository.refresh()
        }

    }

    override fun destroy() {
        CoroutineScopes.getIoScope().launch {
            CardLogger.debugLazy(TAG) { "getAllDataFromServer" }
            cloudRepository.requestAllData(18, null)
        }
    }

    override fun checkFileProviderPermission() {
        CoroutineScopes.getIoScope().launch {
            SeedingSubscriptionHelper.requestOverviewsPermission(context, null)
        }
    }

    override fun flush() {
        configRepository.flush()
    }

    /**
     * Succeeds only when developer cards are cached. The preference clear and the server request
     * are launched asynchronously, so SUCCEED is returned before they complete.
     */
    @Synchronized
    override fun getCardVersion(): Pair<Int, String> {
        var resultCode: Int
        var resultMsg: String
        val devCards = DevCardConfigCache.loadDevCards()
        if (devCards.isNotEmpty()) {
            CoroutineScopes.getIoScope().launch {
                CardPreferences.putString("dev_key", "")
                cloudRepository.requestAllData(17, null)
            }
            CardLogger.debug(TAG, "clearDevCardConfigData->done")
            resultCode = PreviewResultCode.SUCCEED.code
            resultMsg = "successful"

        } else {
            resultCode = PreviewResultCode.INVOKE_FAILED.code
            resultMsg = "failure"
            CardLogger.debug(TAG, "clearDevCardConfigData->DevCache empty")
        }
        return Pair(resultCode, resultMsg)
    }


    fun getCloudStore(): CardSwitchingNotifier {
        return cloudRepository
    }

    // Its own JVM name: the private delegated property above has a getter of the plain one.
    @JvmName("configRepositoryOf")
    fun getConfigRepository(): CardConfigRepository2 {
        return configRepository
    }


    /**
     * dev模式判断
     */
    fun isDevModeOpen(): Boolean {
        // Asks the provider for the debug switch and treats only a "message" value of "on" as
        // open. A null bundle, any other value, or any Throwable from the call gives false.
        return try {
            val bundle = context.contentResolver.call(
                Uri.parse("content://com.oplus.garsatia.ums.previewDebug/getSwitchStatus"),
                "getSwitchStatus",
                null,
                null
            )
            val result = bundle?.getString("message")
            CardLogger.debug(TAG, "isDevOpen $result")
            result == "on"
        } catch (th: Throwable) {
            CardLogger.error(TAG, "isDevOpen " + th.message)
            false
        }
    }

}
