package com.oplus.ums.card.configuration.repository.local.proxy

import android.annotation.SuppressLint
import com.oplus.pantanal.ums.cardservice.domain.DomainConsumerAdapter
import com.oplus.pantanal.ums.cardservice.repository.request.ProxyRequestLambda
import com.oplus.pantanal.ums.cardservice.repository.request.RequestConsumerAdapter
import com.oplus.pantanal.ums.cardservice.repository.request.RequestErrorConsumerAdapter
import com.oplus.pantanal.ums.cardservice.repository.request.RequestErrorLambda
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.HansFreezeConsumerAdapter
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.HansFreezeErrorLambda
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.HansFreezeLambda
import com.oplus.pantanal.ums.cardservice.valueobject.policy.PolicyConsumerAdapter
import com.oplus.pantanal.ums.cardservice.valueobject.policy.PolicyErrorLambda
import com.oplus.pantanal.ums.cardservice.valueobject.policy.PolicyLambda
import com.oplus.shortcuts.player.impl.ErrorConsumerAdapter
import com.oplus.statistics.FailureConsumer
import com.oplus.statistics.ResultConsumer
import com.oplus.statistics.agent.ConsumerWrapper
import com.oplus.statistics.agent.ErrorConsumerWrapper
import com.oplus.statistics.agent.SeedingConfigOnSubscribe
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.ElementCompareUtil
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.StateMonitor
import com.oplus.ums.card.common.observer.CardChangeObserver
import com.oplus.ums.card.common.observer.ObserverLambda
import com.oplus.ums.card.common.observer.PackageFilter
import com.oplus.ums.card.common.thread.CardThreadProvider
import com.oplus.ums.card.common.thread.ThreadProvider
import com.oplus.ums.card.configuration.ConfigRefreshScheduler
import com.oplus.ums.card.configuration.data.CardEntityStore
import com.oplus.ums.card.configuration.data.entity.CardCategoryMapping
import com.oplus.ums.card.configuration.data.entity.CardConfigEntity
import com.oplus.ums.card.configuration.data.po.RawCardConfigHelper
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import com.oplus.ums.card.configuration.data.vo.FilterReasonFactory
import com.oplus.ums.card.configuration.extras.CardExtrasManager
import com.oplus.ums.card.configuration.extras.ExtrasLambda
import com.oplus.ums.card.configuration.proxy.ProxyErrorConsumerAdapter
import com.oplus.ums.card.configuration.proxy.ProxyStateLambda
import com.oplus.ums.card.configuration.proxy.RefreshTrigger
import com.oplus.ums.card.configuration.repository.RepositoryConsumerAdapter
import com.oplus.ums.card.configuration.repository.RepositoryErrorConsumerAdapter
import com.oplus.ums.card.configuration.repository.RepositoryErrorLambda
import com.oplus.ums.card.configuration.repository.RepositoryLambda
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.LocalCardComposer
import com.oplus.ums.card.configuration.repository.local.impl.AssistantSeedlingOption
import com.oplus.ums.card.configuration.repository.local.impl.FunctionAdapter
import com.oplus.ums.card.configuration.repository.local.impl.LauncherSeedlingOption
import com.oplus.ums.card.configuration.repository.local.impl.LocalSeedingUtil
import io.reactivex.Observable
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rxadapter.FlatMapFunctionAdapter

@SuppressLint("CheckResult")
class SeedingCardProviderProxy : CardProviderProxy(), KoinComponent {

    var observer: LambdaObserver<*>? = null

    val localCardComposer by inject<LocalCardComposer>()
    internal val cloudStore by inject<CloudCardConfigStore>()
    val entityStore by inject<CardEntityStore>()
    val cardThreadProvider by inject<CardThreadProvider>()
    val threadProvider by inject<ThreadProvider>()
    val cardChangeObserver by inject<CardChangeObserver>()
    val packageFilter by inject<PackageFilter>()
    val scheduler by inject<ConfigRefreshScheduler>()
    val extrasManager by inject<CardExtrasManager>()

    val cloudCache = arrayListOf<RawCardConfigPO>()
    val serviceSearchCache = arrayListOf<RawCardConfigPO>()
    val notifiedCards = arrayListOf<RawCardConfigPO>()
    val entityCache = arrayListOf<CardConfigEntity>()
    val dataSubject: PublishSubject<List<RawCardConfigPO>> = PublishSubject.create<List<RawCardConfigPO>>()
    val discoveryErrors = lazy(ObserverLambda(2))

    init {
        // The cloud config observable is built here but is subscribed only through the flatMap
        // below. It is subscribed after the first source emits on the io scheduler.
        val cloudConfigObservable = Observable.create(SeedingConfigOnSubscribe(this))
        Observable.create(com.google.android.material.bottomsheet.a_2(this))
            .subscribeOn(threadProvider.ioScheduler())
            .observeOn(cardThread().scheduler())
            .flatMap(FunctionAdapter(1, CloudConfigFlatMapLambda(0, this, cloudConfigObservable)))
            .observeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    ProxyConsumerAdapter(0, ServiceSearchResultLambda(this)),
                    ErrorConsumerAdapter(androidx.window.embedding.f_2(1))
                )
            )

        // Refreshes from the scheduler and from the shared RefreshTrigger are handled by the same
        // pipeline.
        Observable.merge(scheduler.refreshSubject(), RefreshTrigger.subject)
            .flatMap(FlatMapFunctionAdapter(RefreshTriggerLambda(this)))
            .observeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    RequestConsumerAdapter(1, ProxyRequestLambda(this, 1)),
                    RequestErrorConsumerAdapter(RequestErrorLambda(3), 1)
                )
            )

        LocalSeedingUtil.configChanges
            .observeOn(cardThread().scheduler())
            .subscribeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    HansFreezeConsumerAdapter(1, HansFreezeLambda(this, 1)),
                    DomainConsumerAdapter(3, HansFreezeErrorLambda(1))
                )
            )

        cardChangeObserver.observe()
            .subscribeOn(threadProvider.ioScheduler())
            .observeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    PolicyConsumerAdapter(PolicyLambda(this, 3), 3),
                    ProxyErrorConsumerAdapter(PolicyErrorLambda(2), 3)
                )
            )

        packageFilter.observe()
            .observeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    RepositoryConsumerAdapter(2, RepositoryLambda(this, 1)),
                    RepositoryErrorConsumerAdapter(1, RepositoryErrorLambda(1))
                )
            )

        // StateMonitor is initialised before its changes are subscribed to.
        StateMonitor.init()
        StateMonitor.changes
            .observeOn(cardThread().scheduler())
            .subscribe(
                LambdaObserver(
                    ConsumerWrapper(ProxyStateLambda(this, 1)),
                    ErrorConsumerWrapper(ScreenStateErrorLambda())
                )
            )
    }

    override fun observeCardConfigs(): Observable<List<RawCardConfigPO>> {
        return dataSubject
    }

    override fun release() {
    }

    override fun updateValidTypes(validTypes: ArrayList<RawCardConfigPO>) {
        extrasManager.filterValidTypes(
            validTypes,
            cloudCache,
            4,
            ExtrasLambda(0)
        )
    }

    override fun isSupported(po: RawCardConfigPO?): Boolean {
        // A config belongs to this proxy only when its category maps to provider type 4, the same
        // value that getProviderType returns.
        return po is RawCardConfigPO && CardCategoryMapping.providerTypeMap[po.category] == 4
    }

    override fun getProviderType(): Int {
        return 4
    }

    /**
     * Updates the caches and rebuilds the card list without emitting. The caller gets the result
     * from notifiedCards, which still holds the last result if nothing changed or the cloud
     * fallback was skipped.
     */
    override fun onCloudDataChange(data: List<RawCardConfigPO>): List<RawCardConfigPO> {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "onCloudDataChange: ${data.joinToString { "${it.serviceId}-${it.categoryId}" }}"
        }
        updateCloudCardConfigsCache(data, false)

        CardLogger.verbose("SeedingCardProviderProxy") {
            "onCloudDataChange done, cloudCache = ${cloudCache.size}"
        }
        assembleCardConfigs(entityCache, serviceSearchCache, false)

        return notifiedCards
    }

    fun assembleCardConfigs(
        entityList: ArrayList<CardConfigEntity>,
        serviceSearchResult: ArrayList<RawCardConfigPO>,
        notifyChange: Boolean
    ) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "assembleCardConfigs, entityList=${entityList}, serviceSearchResult=${serviceSearchResult}"
        }
        // An empty service search result falls back to the cloud store. That fallback is used only
        // when the store reports status 0. Otherwise nothing is notified and notifiedCards is left
        // unchanged.
        if (serviceSearchResult.isEmpty()) {
            val cloudConfigs = cloudStore.getCloudConfigs(this)
            if (cloudConfigs.first == 0) {
                notifyDataChange(convertToValidCardConfigs(entityList, cloudConfigs.second), notifyChange)
            } else {
                CardLogger.info(
                    "SeedingCardProviderProxy",
                    "assembleCardConfigs, cloud cache is invalid, skip!",
                    false
                )
            }
        } else {
            notifyDataChange(convertToValidCardConfigs(entityList, serviceSearchResult), notifyChange)
        }
    }

    fun syncEntities() {
        // With an empty entity cache there is nothing to insert, so no work is scheduled.
        if (entityCache.isNotEmpty()) {
            io.reactivex.internal.operators.observable.i_2(EntityInsertSource(this))
                .subscribeOn(cardThread().scheduler())
                .subscribe(
                    LambdaObserver(
                        ResultConsumer(InsertResultLambda(0)),
                        FailureConsumer(ExtrasLambda(1))
                    )
                )
        }
    }

    fun convertToValidCardConfigs(
        entityList: ArrayList<CardConfigEntity>,
        cloudConfigs: List<RawCardConfigPO>
    ): ArrayList<RawCardConfigPO> {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "convertToValidCardConfigs, " +
                    "entityList=${entityList.joinToString()}, " +
                    "cloudCache=${cloudConfigs.joinToString { "${it.serviceId}-${it.categoryId}" }}"
        }
        // Configs of cardCfgType 201 skip composing and filtering and are merged back at the end
        // as pre-show cards.
        val (preShowConfigs, otherConfigs) = cloudConfigs.partition { it.cardCfgType == 201 }
        val composedConfigs = localCardComposer.compose(entityList, otherConfigs)
        val validConfigs = ArrayList<RawCardConfigPO>()
        val filterReasons = ArrayList<Any>()
        val preShowList = preShowConfigs.toMutableList()
        for (po in composedConfigs) {
            // Filter order matters for the reported reason. Each config gets only one reason, the
            // first check that rejects it.
            if (po.serviceId.isEmpty()) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs invalid sid: $po" }
                filterReasons.add(FilterReasonFactory.create(po, 2))
                continue
            }
            if (packageFilter.isFiltered(po.packageName)) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs isShowing: $po" }
                filterReasons.add(FilterReasonFactory.create(po, 1))
                continue
            }
            val packageVersion = CommonUtils.getPackageVersionCode(po.packageName)
            // A version of 0 or less is taken as not installed. A pre-show card can still take the
            // place of such a config.
            if (packageVersion <= 0L) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs version associate: $po" }
                filterReasons.add(FilterReasonFactory.create(po, 4))
                if (RawCardConfigHelper.hasPreShowCard(po)) {
                    preShowList.add(RawCardConfigHelper.toPreShowCard(po))
                }
                continue
            }
            // Entries that fail to parse as Long are dropped and logged. A list made only of bad
            // entries turns out empty and so accepts any version.
            val versionLimitList = parseAppVersionLimits(po)
            val limitOpt = po.appVersionLimitOperation
            // An empty limit list accepts any installed version
            val versionMatched = versionLimitList.isEmpty() || when (limitOpt) {
                // Operations 1, 2, 5 and 6 compare only against the first limit, while 3 and 4
                // check membership in the whole list. Any unknown operation rejects the config.
                1 -> packageVersion >= versionLimitList[0]
                2 -> packageVersion > versionLimitList[0]
                3 -> versionLimitList.contains(packageVersion)
                4 -> !versionLimitList.contains(packageVersion)
                5 -> packageVersion <= versionLimitList[0]
                6 -> packageVersion < versionLimitList[0]
                else -> {
                    CardLogger.warn(
                        "SeedingCardProviderProxy",
                        "limit operation error: $limitOpt"
                    )
                    false
                }
            }

            if (!versionMatched) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs version less than limit: $po" }
                filterReasons.add(FilterReasonFactory.create(po, 11))
                if (RawCardConfigHelper.hasPreShowCard(po)) {
                    preShowList.add(RawCardConfigHelper.toPreShowCard(po))
                }
                continue
            }

            // Every config that passes is marked with dataSource 2 before normalize.
            validConfigs.add(RawCardConfigHelper.normalize(po.copy(dataSource = 2)))
        }
        CardLogger.verbose("SeedingCardProviderProxy") { "preShowList = $preShowList" }
        extrasManager.reportFilterReasons(4, filterReasons)

        // Keep a single config for every type and size pair
        val selectedConfigs = HashMap<Long, RawCardConfigPO>()
        for (po in validConfigs) {
            // Packs type and size into one key, e.g. type 3 and size 2 give 302. Two pairs can
            // share a key when size is 100 or more, or negative.
            val key = po.type * 100L + po.size
            val existing = selectedConfigs[key]
            if (existing != null) {
                val cardMaintain: CardMaintainVo? = po.cardMaintain
                val currentTimeMillis = System.currentTimeMillis()
                val inMaintain = cardMaintain != null && cardMaintain.startTime < currentTimeMillis &&
                        cardMaintain.endTime > currentTimeMillis
                val existingMaintain: CardMaintainVo? = existing.cardMaintain
                val existingTimeMillis = System.currentTimeMillis()
                val existingInMaintain = existingMaintain != null && existingMaintain.startTime < existingTimeMillis &&
                        existingMaintain.endTime > existingTimeMillis
                // A config that is not under maintenance now always beats one that is. Maintenance
                // means startTime < now < endTime, with both bounds exclusive.
                if (!inMaintain && existingInMaintain) {
                    selectedConfigs[key] = po
                    CardLogger.verbose("SeedingCardProviderProxy") { "replace maintaining config: $existing" }
                    continue
                }
                if (inMaintain && !existingInMaintain) {
                    CardLogger.verbose("SeedingCardProviderProxy") { "skip maintaining config: $po" }
                    continue
                }
                // When maintenance state is equal, a higher minUiEngineVer wins, then a higher
                // first app version limit, then a lower priority number. On a full tie the config
                // that came first stays.
                if (existing.minUiEngineVer < po.minUiEngineVer) {
                    selectedConfigs[key] = po
                    CardLogger.verbose("SeedingCardProviderProxy") { "replace lower ui engine config: $existing" }
                    continue
                }
                if (existing.minUiEngineVer == po.minUiEngineVer) {
                    // A config with no parsable version limit counts as -1, so any config with a
                    // limit of 0 or more replaces it.
                    val existingVersion = firstAppVersionLimit(existing)
                    val version = firstAppVersionLimit(po)
                    if (existingVersion < version) {
                        selectedConfigs[key] = po
                        CardLogger.verbose("SeedingCardProviderProxy") {
                            "replace lower version config: $existing, version = $existingVersion"
                        }
                        continue
                    }
                    if (existingVersion == version) {
                        if (existing.priority > po.priority) {
                            selectedConfigs[key] = po
                            CardLogger.verbose("SeedingCardProviderProxy") { "replace lower priority config: $existing" }
                            continue
                        }
                        CardLogger.verbose("SeedingCardProviderProxy") { "skip lower priority config: $po" }
                        continue
                    }
                    CardLogger.verbose("SeedingCardProviderProxy") { "skip lower version config: $po, version = $version" }
                    continue
                }
                CardLogger.verbose("SeedingCardProviderProxy") { "skip lower ui engine config: $po" }
                continue
            }
            selectedConfigs[key] = po
        }
        var selectedList: List<RawCardConfigPO> = selectedConfigs.values.toList()
        val supportSeedlingSubscribe = LauncherSeedlingOption.isSupportSeedlingSubscribe
        CardLogger.debug(
            "LauncherSeedlingOption",
            "isSupportSeedlingSubscribe:$supportSeedlingSubscribe,launcherVersionCode:${LauncherSeedlingOption.launcherVersionCode}"
        )
        // Flags are added only when the launcher reports neither seedling subscribe support nor a
        // version of at least 140000204.
        if (LauncherSeedlingOption.isSupportSeedlingSubscribe < 1 && LauncherSeedlingOption.launcherVersionCode < 140000204L) {
            CardLogger.debug(
                "AssistantSeedlingOption",
                "isSupportDragByReservedFlag:${AssistantSeedlingOption.isSupportDragByReservedFlag}"
            )
            selectedList = if (AssistantSeedlingOption.isSupportDragByReservedFlag >= 1) {
                selectedList.map { config ->
                    var po = config
                    // Sets bit 2 only if it is missing, so a config that already has it is
                    // returned unchanged.
                    if ((po.reservedFlag and 2) == 0) {
                        val updated = po.copy(reservedFlag = po.reservedFlag or 2)
                        val original = po
                        CardLogger.verbose("SeedingCardProviderProxy") {
                            "reservedFlag ${original.reservedFlag} -> ${updated.reservedFlag}: ${original.serviceId}"
                        }
                        po = updated
                    }
                    po
                }
            } else {
                selectedList.map { config ->
                    var po = config
                    // Sets both bits 1 and 2 with "or 3", but only for a displayArea of 0 or one
                    // that includes bit 2. Other display areas keep their flags even if bits are
                    // missing.
                    if ((po.reservedFlag and 1) == 0 || (po.reservedFlag and 2) == 0) {
                        if (po.displayArea == 0 || (po.displayArea and 2) == 2) {
                            val updated = po.copy(reservedFlag = po.reservedFlag or 3)
                            val original = po
                            CardLogger.verbose("SeedingCardProviderProxy") {
                                "reservedFlag ${original.reservedFlag} -> ${updated.reservedFlag}: ${original.serviceId}"
                            }
                            po = updated
                        }
                    }
                    po
                }
            }
        }
        // Pre-show cards from cloud type 201 and those built from rejected configs are merged
        // after the dedup, so the type and size rule above does not apply to them.
        val finalResultPOs = RawCardConfigHelper.mergePreShowCards(selectedList, preShowList)
        val resultCount = finalResultPOs.size
        val createdEntities = finalResultPOs.map { it.cardCfgTypeDesc }
        CardLogger.info(
            "SeedingCardProviderProxy",
            "createdEntities($resultCount): $createdEntities",
            true
        )
        return finalResultPOs
    }

    @Suppress("UNCHECKED_CAST")
    fun getDiscoveryErrorIds(): Set<String> = discoveryErrors.value as Set<String>

    fun cardThread(): CardThreadProvider = cardThreadProvider

    fun containsPackage(packageName: String): Boolean {
        // Matches either the card's own package or the package of its pre-show card.
        cloudCache.forEach {
            if (it.packageName == packageName || packageName == it.preShowPkgName) return true
        }
        return false
    }

    fun notifyDataChange(validCards: ArrayList<RawCardConfigPO>, notifyChange: Boolean) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "notifyDataChange, validCards = ${
                validCards.joinToString {
                    "${it.serviceId}-${it.categoryId}"
                }
            }"
        }
        // Setting the same cards again is a no-op. notifiedCards changes only when the content
        // differs, and subscribers are told only when notifyChange is true.
        if (ElementCompareUtil.elementsEqual(validCards, notifiedCards)) {
            CardLogger.info(
                "SeedingCardProviderProxy",
                "notifyDataChange elements equal, update nothing",
                false
            )
        } else {
            CardLogger.debug(
                "SeedingCardProviderProxy",
                "notifyDataChange success"
            )
            notifiedCards.clear()
            notifiedCards.addAll(validCards)
            if (notifyChange) {
                // The same list instance is emitted and also copied into notifiedCards. Later
                // changes to validCards would therefore show up in what subscribers received.
                dataSubject.onNext(validCards)
            }
        }
    }

    fun serviceSearchFromStaticManager(list: List<RawCardConfigPO>) {
        if (ElementCompareUtil.elementsEqual(list, serviceSearchCache)) {
            CardLogger.info(
                "SeedingCardProviderProxy",
                "serviceSearchFromStaticManager, elements equal, update nothing",
                false
            )
        } else {
            serviceSearchCache.clear()
            serviceSearchCache.addAll(list)
            // Cloud configs missing from the new search result are reported with reason 12. This
            // is done only when the search result itself has changed.
            val filteredConfigs = cloudCache.minus(serviceSearchCache.toSet())
            val filterReasons = filteredConfigs.map {
                CardLogger.verbose("SeedingCardProviderProxy") { "filterReasons ：$it" }
                FilterReasonFactory.create(it, 12)
            }

            extrasManager.reportFilterReasons(
                4,
                filterReasons
            )
            CardLogger.verbose("SeedingCardProviderProxy") {
                "serviceSearchFromStaticManager(${serviceSearchCache.size}), notify"
            }
        }
    }

    fun updateCloudCardConfigsCache(list: List<RawCardConfigPO>, refresh: Boolean) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "updateCloudCardConfigsCache.validData = ${
                list.joinToString {
                    "${it.serviceId}-${it.categoryId}"
                }
            }, refresh = $refresh"
        }
        var needDiscovery = false

        if (!ElementCompareUtil.elementsEqual(list, cloudCache)) {
            cloudCache.clear()
            cloudCache.addAll(list)
            needDiscovery = true
        }

        // A refresh forces discovery even when the data is unchanged, as long as the first cached
        // config has dataSource 1.
        if (refresh && cloudCache.isNotEmpty() && cloudCache[0].dataSource == 1) {
            needDiscovery = true
        }

        CardLogger.info(
            "SeedingCardProviderProxy",
            "updateCloudCardConfigsCache needDiscovery: $needDiscovery, discoveryErrorIds: ${getDiscoveryErrorIds()}",
            false
        )
        // Discovery also runs when earlier discovery errors are still recorded. This way a
        // previous failure is retried even when the cloud data has not changed.
        if (!needDiscovery && getDiscoveryErrorIds().isEmpty()) {
            CardLogger.info(
                "SeedingCardProviderProxy",
                "updateCloudCardConfigsCache, elements equal, update nothing",
                false
            )
        } else {
            serviceSearchFromStaticManager(
                LocalSeedingUtil.filterValidConfigs(
                    list,
                    true
                )
            )
        }
    }

    /**
     * Returns true only when the entity list has changed. In that case the new list is also passed
     * to entityStore.
     */
    fun updateDatabaseCache(list: List<CardConfigEntity>): Boolean {
        if (ElementCompareUtil.elementsEqual(list, entityCache)) {
            return false
        }
        entityCache.clear()
        entityCache.addAll(list)
        entityStore.saveEntities(list)
        CardLogger.verbose("SeedingCardProviderProxy") {
            "updateDatabaseCache = ${entityCache.size}"
        }
        return true
    }

    companion object {
        @JvmStatic
        fun firstAppVersionLimit(po: RawCardConfigPO): Long {
            // Returns the first parsed limit, or -1 when none parse.
            return parseAppVersionLimits(po).takeUnless { it.isEmpty() }
                ?.get(0) ?: -1L
        }

        @JvmStatic
        fun parseAppVersionLimits(po: RawCardConfigPO): ArrayList<Long> {
            val list = arrayListOf<Long>()
            po.appVersionLimitList.forEach {
                runCatching {
                    list.add(
                        it.toLong()
                    )
                }.onFailure {
                    CardLogger.error(
                        "SeedingCardProviderProxy",
                        "serviceId = ${po.serviceId} toLong error",
                        it
                    )
                }
            }
            return list
        }
    }
}
