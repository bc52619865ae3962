package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.RawCardConfigDao
import com.oplus.ums.card.configuration.data.convert.CardConfigMapper
import com.oplus.ums.card.configuration.data.convert.groupAndSelectMin
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.isActiveState
import com.oplus.ums.card.configuration.repository.CardConfigRepository2
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.proxy.BaseCardFilter
import com.oplus.ums.card.configuration.repository.local.proxy.ContentCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.OperationWidgetProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The published card configs: the card sources (static, quick-app, content, operation widget and
 * seeding providers, by their priorities 0 to 4) each offer their valid cards; once every source has answered, the cards are merged,
 * one per type, stored in the CardConfig table and published. At start the stored table is
 * published first, as cached data.
 */
class CardConfigRepository : CardConfigRepository2, KoinComponent {

    /** Where a change of the published configs comes from. */
    enum class UpdateFrom {
        CACHE_LOAD,
        SOURCE_UPDATE,
    }

    val cardConfigDao: Lazy<CardConfigDao> = inject()
    val rawCardConfigDao: Lazy<RawCardConfigDao> = inject()
    val threadHolder: Lazy<CardThreadHolder> = inject()
    private val executorHolderLazy: Lazy<CardExecutorHolder> = inject()
    val hiddenPackageStore: Lazy<HiddenPackageStore> = inject()
    val cardConfigDataSource: Lazy<CardConfigDataSource> = inject()
    private val staticCardProvider: Lazy<StaticCardProviderProxy> = inject()
    private val quickAppCardProvider: Lazy<QuickAppCardProviderProxy> = inject()
    private val contentCardProvider: Lazy<ContentCardProviderProxy> = inject()
    private val operationWidgetProvider: Lazy<OperationWidgetProviderProxy> = inject()
    private val seedingCardProvider: Lazy<SeedingCardProviderProxy> = inject()
    private val cloudCardConfigStore: Lazy<CloudCardConfigStore> = lazy(CardConfigRepositorySpecialInlinedInjectDefaultClosure11(this))

    /** The published configs, in merged order. */
    val cardConfigs: CopyOnWriteArrayList<CardConfigPo> = CopyOnWriteArrayList()

    /** True once the stored cache was loaded and found empty (nothing to show until the sources answer). */
    val resultSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /** The sources that have not answered yet since start. */
    val waitingSources: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    private val sourceResults = ConcurrentHashMap<Int, List<RawCardConfigPO>>()
    @Volatile
    private var sourcesMerged = false
    private val changeSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val configChangeSubject: BehaviorSubject<CardConfigResult2<List<CardConfig>>> = BehaviorSubject.create()

    fun executorHolder(): CardExecutorHolder = executorHolderLazy.value

    private val sources: List<BaseCardFilter> by lazy {
        listOf(staticCardProvider.value, quickAppCardProvider.value, contentCardProvider.value, operationWidgetProvider.value,
            seedingCardProvider.value)
    }

    // On the card dispatcher: the sources start their first loads on it (or post their answers to it), so each
    // source is created and subscribed to before any of its first answers can be sent.
    init {
        threadHolder.value.dispatcher.scheduleDirect { start() }
    }

    private fun start() {
        sources.forEach { waitingSources.add(it.priority) }
        reloadCardConfigCache()
        sources.forEach { source ->
            source.observeCards()
                .observeOn(executorHolder().executor)
                .subscribe(
                    { onCardSourceUpdated(source.priority, it) },
                    { CardLogger.error(TAG, "source(${source.priority}) error: ${it.message}") }
                )
            source.init()
        }
        // The cloud store's published cards (the server's, a dev card's): each source takes its valid ones, and its
        // filter answers with the source's cards.
        cloudCardConfigStore.value.resultSubject
            .observeOn(executorHolder().executor)
            .subscribe(
                { result -> if (result.isActiveState()) onCloudCardsPublished((result as CloudCardConfigResult.Success).data) },
                { CardLogger.error(TAG, "cloud store error: ${it.message}") }
            )
    }

    private fun onCloudCardsPublished(cards: List<RawCardConfigPO>) {
        sources.forEach { source ->
            onCardSourceUpdated(source.priority, source.filter(cards.filter(source::isValid))?.toList() ?: emptyList())
        }
    }

    /** Loads the stored table and publishes it as cached data while the sources have not answered. */
    fun reloadCardConfigCache() {
        CoroutineScopes.getIoScope().launch(block = CardConfigRepositoryLoadStartUpTypeClosure(this))
    }

    private fun onCardSourceUpdated(sourceId: Int, cards: List<RawCardConfigPO>) {
        val isElementsEquals = sourceResults[sourceId] == cards
        sourceResults[sourceId] = cards
        waitingSources.remove(sourceId)
        CardLogger.debugLazy(TAG, WaitingSourceLogger(sourceId, this, isElementsEquals))
        if (waitingSources.isEmpty() && !isElementsEquals) {
            mergeSources()
        }
    }

    private fun mergeSources() {
        val merged = sourceResults.entries.sortedBy { it.key }
            .flatMap { it.value }
            .groupAndSelectMin({ it.type }, { it.priority }, null)
            .map { it.toCardConfigPo() }
        // The first merge is published even when it equals the stored cache, so the configs turn
        // from cached to fresh once every source has answered.
        if (merged == cardConfigs.toList() && sourcesMerged) {
            return
        }
        sourcesMerged = true
        cardConfigs.clear()
        cardConfigs.addAll(merged)
        cardConfigDao.value.replaceAll(merged)
        applyCardConfigs(shouldTriggerChange = true, from = UpdateFrom.SOURCE_UPDATE)
    }

    /**
     * Publishes [cardConfigs]: fresh data after a source update, cached data after the stored table
     * was loaded. [shouldTriggerChange] also tells the change subject.
     */
    fun applyCardConfigs(shouldTriggerChange: Boolean, from: UpdateFrom) {
        val configs = cardConfigs.map { CardConfigMapper.toCardConfig(it) }
        val status = CardConfigStatusHelper.getStatus()
        val result = if (from == UpdateFrom.CACHE_LOAD) {
            CardConfigResult2.CachedResult(configs, status)
        } else {
            CardConfigResult2.SuccessResult(configs, status)
        }
        cardConfigDataSource.value.saveCardConfigs(configs, from != UpdateFrom.CACHE_LOAD, null)
        configChangeSubject.onNext(result)
        CoroutineScopes.getIoScope().launch(block = CardConfigRepositoryPrintNotifyCardConfigsInfoClosure(result))
        if (shouldTriggerChange) {
            changeSubject.onNext(true)
        }
    }

    override fun publish() {
        applyCardConfigs(shouldTriggerChange = false, from = UpdateFrom.SOURCE_UPDATE)
    }

    override fun flush() {
        cardConfigs.clear()
        cardConfigDao.value.replaceAll(emptyList())
        sourceResults.clear()
        applyCardConfigs(shouldTriggerChange = true, from = UpdateFrom.SOURCE_UPDATE)
    }

    override fun getCardConfigPage(offset: Int, limit: Int): Pair<List<CardConfig>, Int> {
        val configs = cardConfigs.toList()
        return Pair(configs.drop(offset).take(limit).map { CardConfigMapper.toCardConfig(it) }, configs.size)
    }

    override fun getCardConfigPos(type: Int): List<CardConfigPo> = cardConfigs.filter { it.type == type }

    override fun getChangeSubject(): PublishSubject<Boolean> = changeSubject

    override fun getConfigChangeSubject(): BehaviorSubject<CardConfigResult2<List<CardConfig>>> = configChangeSubject

    override fun isReady(): Boolean = cardConfigs.isNotEmpty()

    override fun refresh() {
        if (waitingSources.isEmpty()) {
            executorHolder().executor.scheduleDirect { mergeSources() }
        }
    }

    companion object {
        private const val TAG = "CardConfigRepository"

        /** The list that keeps the configs dropped under [category]. */
        @JvmStatic
        fun getOrCreateBucket(category: Int, extraMap: MutableMap<Int, MutableList<Any>>): MutableList<Any> =
            extraMap.getOrPut(category) { mutableListOf() }

        private fun RawCardConfigPO.toCardConfigPo(): CardConfigPo = CardConfigPo(
            groupId, groupTitle, groupIcon, groupOrder, type, name, desc, preview, previewSw480, size,
            orderInGroup, packageName, componentName, category, resizable, minUiEngineVer, supportActiveUpdate,
            minActiveUpdateInterval, updatePriority, maxUpdateFrequency, operatingIcon, settingUrl, displayArea,
            minWidth, minHeight, loadingIcon, loadingBgIcon, reservedFlag, defaultSubscribed, childModel, protocol,
            serviceId, dragonflyType, dragonflySecure, dragonflyService, skeletonPicPath, skeletonDarkPicPath,
            loadFailPicPath, loadFailDp, showTitle, miniAppIcon, isDarkStyle, showWhenLocked, instantCardUrl,
            identification, cardMaintain, darkPreview, materialPreview, materialDarkPreview, distributeType,
            bizPkgName, extras, priority
        )
    }
}
