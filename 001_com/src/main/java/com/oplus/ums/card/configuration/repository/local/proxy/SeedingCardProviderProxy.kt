/*
 * Builds the list of seeding cards (category 100) for the card config repository by combining
 * locally stored seedling configs with cloud or service-search configs. Each candidate is checked
 * against hidden packages, installed app versions and version limits, and one card is kept per
 * type and size. Local configs land in entityCache and cloud configs in cloudCache, and a changed
 * cloud list starts a service search whose result lands in serviceSearchCache. assembleCardConfigs
 * uses the search result when there is one, else the cloud store's filtered list, and passes it
 * through convertToValidCardConfigs. notifyDataChange keeps the last result in notifiedCards and
 * publishes changes on dataSubject, which observeCards exposes; the init block's subscriptions
 * change these shared lists on cardThread().executor.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.annotation.SuppressLint
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.RxLocaleMonitor
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.EnabledStreamProvider
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.po.hasPreShowPkg
import com.oplus.ums.card.configuration.data.po.mergePresetCards
import com.oplus.ums.card.configuration.data.po.resolveCardCfgType
import com.oplus.ums.card.configuration.data.po.withCardCfgType201
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.proxy.ProxyResultCallback
import com.oplus.ums.card.configuration.proxy.RefreshTrigger
import com.oplus.ums.card.configuration.repository.RepositoryEventHandler
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.CardConfigMergeable
import com.oplus.ums.card.configuration.repository.local.impl.AssistantSeedlingOption
import com.oplus.ums.card.configuration.repository.local.impl.LauncherSeedlingOption
import com.oplus.ums.card.configuration.repository.local.impl.LocalSeedingUtil
import com.oplus.statistics.agent.CloudCardEmitter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The init block drops the Disposables returned by its subscribe calls, which the CheckResult lint
 * would otherwise flag.
 */
@SuppressLint("CheckResult")
class SeedingCardProviderProxy : BaseCardFilter(), KoinComponent {

    var observer: LambdaObserver<*>? = null

    /**
     * Koin's inject is lazy, so each dependency is resolved on first access, which here happens
     * inside the init block.
     */
    val localCardComposer by inject<CardConfigMergeable>()
    internal val cloudStore by inject<CloudCardConfigStore>()
    val entityStore by inject<SeedlingCardConfigDao>()
    val cardThreadProvider by inject<CardExecutorHolder>()
    val threadProvider by inject<CardThreadHolder>()
    val cardChangeObserver by inject<CardObserverRegistry>()
    val packageFilter by inject<HiddenPackageStore>()
    val scheduler by inject<EnabledStreamProvider>()
    val extrasManager by inject<CardConfigDataSource>()

    /**
     * Last cloud list accepted by updateCloudCardConfigsCache; containsPackage, updateValidTypes
     * and serviceSearchFromStaticManager read it.
     */
    val cloudCache = arrayListOf<RawCardConfigPO>()
    /**
     * Last service search result; while it is non-empty, assembleCardConfigs uses it instead of
     * asking the cloud store.
     */
    val serviceSearchCache = arrayListOf<RawCardConfigPO>()
    /**
     * Last assembled result, compared by notifyDataChange so that an unchanged result is not
     * published again.
     */
    val notifiedCards = arrayListOf<RawCardConfigPO>()
    /**
     * Local seedling configs, mirrored into entityStore by updateDatabaseCache and merged with
     * cloud configs on every assembly.
     */
    val entityCache = arrayListOf<SeedlingLocalCardConfig>()
    /**
     * A PublishSubject replays nothing, so a subscriber only receives lists emitted after it
     * subscribes.
     */
    val dataSubject: PublishSubject<List<RawCardConfigPO>> = PublishSubject.create<List<RawCardConfigPO>>()
    /**
     * Ids of services the latest discovery reported as unavailable; the set is created on first
     * read.
     */
    val discoveryErrors = lazy { HashSet<String>() }
    /**
     * Becomes true once dataSubject has emitted, either from notifyDataChange or from the
     * first-load fallback below.
     */
    private var answered = false

    init {
        // The cloud config observable is built here but is subscribed only through the flatMap
        // below. It is subscribed after the first source emits on the io scheduler: the service
        // search result when there is one, else the cloud store's seeding cards.
        val cloudConfigObservable = Observable.create(CloudCardEmitter(this))
        // First load: local configs are read on the dispatcher and stored on the card executor.
        // flatMap then switches to the cloud observable, and every list it emits is handled by the
        // subscriber below.
        Observable.fromCallable { LocalSeedingUtil.querySeedingCardConfig() }
            .subscribeOn(threadProvider.dispatcher)
            .observeOn(cardThread().executor)
            .flatMap { localConfigs ->
                CardLogger.verbose(TAG) { "seedingLocalCardConfigs size: ${localConfigs.size}" }
                // The changed/unchanged result is ignored here, because the cloud emission that
                // follows assembles anyway.
                updateDatabaseCache(localConfigs)
                cloudConfigObservable.subscribeOn(threadProvider.dispatcher)
            }
            .observeOn(cardThread().executor)
            .subscribe(
                { cloudConfigs ->
                    updateCloudCardConfigsCache(cloudConfigs, false)
                    // With notifyChange true, a result that differs from notifiedCards is emitted
                    // by notifyDataChange, which also sets answered. The check below then skips a
                    // second emission, so it only fires when the result was unchanged.
                    assembleCardConfigs(entityCache, serviceSearchCache, true)
                    // The card config repository waits for each source's first answer: a first
                    // load that changes nothing answers with the cards as they are.
                    if (!answered) {
                        answered = true
                        // A copy is sent so that later clear and addAll calls on notifiedCards do
                        // not alter the list subscribers hold.
                        dataSubject.onNext(ArrayList(notifiedCards))
                    }
                },
                {
                    // An error terminates this Rx chain, so no later cloud emissions arrive
                    // through it; the refresh pipelines below are separate chains.
                    CardLogger.error(TAG, "load seeding card configs error: ${it.message}")
                    if (!answered) {
                        answered = true
                        dataSubject.onNext(ArrayList(notifiedCards))
                    }
                }
            )

        // Refreshes from the scheduler and from the shared RefreshTrigger are handled by the same
        // pipeline: the local seedling configs are read again.
        Observable.merge(scheduler.enabledStream, RefreshTrigger.subject)
            .flatMap {
                // Each trigger starts a new read. With flatMap, overlapping reads can run at once
                // and deliver in completion order.
                Observable.fromCallable { LocalSeedingUtil.querySeedingCardConfig() }
                    .subscribeOn(threadProvider.dispatcher)
            }
            .observeOn(cardThread().executor)
            .subscribe(
                { localConfigs ->
                    if (updateDatabaseCache(localConfigs)) {
                        // Assembly runs only when the local list actually changed.
                        assembleCardConfigs(entityCache, serviceSearchCache, true)
                    }
                },
                { CardLogger.error(TAG, "onLocalCardConfigChange error: ${it.message}") }
            )

        // The services that the discovery could not find are kept, so that the next cloud change
        // tries them again.
        LocalSeedingUtil.serviceDiscoverSubject
            .observeOn(cardThread().executor)
            .subscribeOn(cardThread().executor)
            .subscribe(
                { (_, availability) ->
                    discoveryErrors.value.clear()
                    // Only ids mapped to false are kept, e.g. {a=true, b=false} leaves {b};
                    // clearing first means only the latest discovery counts.
                    discoveryErrors.value.addAll(availability.filterValues { !it }.keys)
                },
                { CardLogger.error(TAG, "service discover error: ${it.message}") }
            )

        // A package event matters only when a cached cloud card uses that package directly or as
        // its pre-show package.
        cardChangeObserver.changeSubject
            .subscribeOn(threadProvider.dispatcher)
            .observeOn(cardThread().executor)
            .subscribe(
                { event ->
                    if (containsPackage(event.packageName)) {
                        // convertToValidCardConfigs reads package versions and hidden state again
                        // on each call, so reassembling picks up the package change.
                        assembleCardConfigs(entityCache, serviceSearchCache, true)
                    }
                },
                { CardLogger.error(TAG, "subscribePackageChange error: ${it.message}") }
            )

        // Each hidden-package change is passed to a RepositoryEventHandler built with this proxy
        // and 1.
        packageFilter.changeSubject
            .observeOn(cardThread().executor)
            .subscribe(
                { RepositoryEventHandler(this, 1)(it) },
                { CardLogger.error(TAG, "subscribePackageAccessChangeObservable error: ${it.message}") }
            )

        // The locale monitor is registered before its changes are subscribed to. Preset configs
        // (data source 1) are assembled again, as their texts follow the locale.
        RxLocaleMonitor.register()
        RxLocaleMonitor.localeChanges
            .observeOn(cardThread().executor)
            .subscribe(
                { ProxyResultCallback(this, 1).invoke(it) },
                { CardLogger.error(TAG, "subscribeLocaleChange, e = ${it.message}") }
            )
    }

    /**
     * The subject itself is returned, so every caller shares the same stream of assembled lists.
     */
    override fun observeCards(): Observable<List<RawCardConfigPO>> {
        return dataSubject
    }

    /**
     * All setup happens in the class init block; this override does nothing.
     */
    override fun init() {
    }

    override fun updateValidTypes(validTypes: ArrayList<Int>) {
        // The live cloudCache is passed with this proxy's 4 and a selector that reads each
        // config's cardCfgType.
        extrasManager.updateCardConfigs(
            validTypes,
            cloudCache,
            4
        ) { it.cardCfgType }
    }

    override fun isValid(po: RawCardConfigPO?): Boolean {
        // A config belongs to this proxy only when it is a seeding card (category 100).
        return po is RawCardConfigPO && po.category == 100
    }

    /**
     * The same 4 tags this proxy's calls to extrasManager.
     */
    override val priority: Int
        get() = 4

    /**
     * Called with cloud data from the caller. It assembles without emitting on dataSubject and
     * hands back the live notifiedCards list itself, whose contents later updates replace in
     * place.
     */
    override fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO> {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "onCloudDataChange: ${data.joinToString { "${it.serviceId}-${it.category}" }}"
        }
        updateCloudCardConfigsCache(data, false)

        CardLogger.verbose("SeedingCardProviderProxy") {
            "onCloudDataChange done, cloudCache = ${cloudCache.size}"
        }
        assembleCardConfigs(entityCache, serviceSearchCache, false)

        return notifiedCards
    }

    /**
     * Every shown caller passes entityCache and serviceSearchCache themselves, so the method
     * always works on the current caches.
     */
    fun assembleCardConfigs(
        entityList: ArrayList<SeedlingLocalCardConfig>,
        serviceSearchResult: ArrayList<RawCardConfigPO>,
        notifyChange: Boolean
    ) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "assembleCardConfigs, entityList=${entityList}, serviceSearchResult=${serviceSearchResult}"
        }
        if (serviceSearchResult.isEmpty()) {
            // A first value of 0 marks a usable cloud list in second. Any other code skips
            // assembly and leaves notifiedCards as it was.
            val cloudConfigs = cloudStore.filterCardConfigs(this)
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

    /**
     * A snapshot is taken so that a later replacement of entityCache cannot change the list while
     * it is being inserted.
     */
    fun syncEntities() {
        if (entityCache.isNotEmpty()) {
            val entities = ArrayList(entityCache)
            // The insert runs asynchronously on the card executor; its result is only logged.
            Completable.fromAction { entityStore.insertAll(entities) }
                .subscribeOn(cardThread().executor)
                .subscribe(
                    { CardLogger.debug(TAG, "insert seeding entities: ${entities.size}") },
                    { CardLogger.error(TAG, "insert seeding entities error: ${it.message}") }
                )
        }
    }

    /**
     * Turns cloud and local configs into the final card list in four stages: merge, filter, keep
     * one card per type and size, then adjust flags. Configs that are filtered out are reported to
     * extrasManager together with a reason code.
     */
    fun convertToValidCardConfigs(
        entityList: ArrayList<SeedlingLocalCardConfig>,
        cloudConfigs: List<RawCardConfigPO>
    ): ArrayList<RawCardConfigPO> {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "convertToValidCardConfigs, " +
                    "entityList=${entityList.joinToString()}, " +
                    "cloudCache=${cloudConfigs.joinToString { "${it.serviceId}-${it.category}" }}"
        }
        // Cards already typed 201 skip merging and filtering, e.g. types [201, 5] split into [201]
        // and [5].
        val (preShowConfigs, otherConfigs) = cloudConfigs.partition { it.cardCfgType == 201 }
        val composedConfigs = localCardComposer.mergeCardConfigs(entityList, otherConfigs)
        val validConfigs = ArrayList<RawCardConfigPO>()
        val filterReasons = ArrayList<CardConfigExtraVO>()
        val preShowList = preShowConfigs.toMutableList()
        for (po in composedConfigs) {
            // The checks run in this order and the first failure decides the reason code: empty
            // serviceId gives 2, hidden package 1, non-positive package version 4, version limit
            // mismatch 11.
            if (po.serviceId.isEmpty()) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs invalid sid: $po" }
                filterReasons.add(po.rawToCardConfigExtraVO(2))
                continue
            }
            if (packageFilter.isPackageHidden(po.packageName)) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs isShowing: $po" }
                filterReasons.add(po.rawToCardConfigExtraVO(1))
                continue
            }
            val packageVersion = CommonUtils.getPackageLong(po.packageName)
            if (packageVersion <= 0L) {
                CardLogger.verbose("SeedingCardProviderProxy") { "filteredPOs version associate: $po" }
                filterReasons.add(po.rawToCardConfigExtraVO(4))
                // A card whose app check fails but which names a pre-show package still appears as
                // a type-201 copy in preShowList.
                if (po.hasPreShowPkg()) {
                    preShowList.add(po.withCardCfgType201())
                }
                continue
            }
            val versionLimitList = parseAppVersionLimits(po)
            val limitOpt = po.appVersionLimitOperation
            // An empty limit list accepts any installed version
            val versionMatched = versionLimitList.isEmpty() || when (limitOpt) {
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
                filterReasons.add(po.rawToCardConfigExtraVO(11))
                if (po.hasPreShowPkg()) {
                    preShowList.add(po.withCardCfgType201())
                }
                continue
            }

            // Accepted cards are copied with dataSource 2 and their config type resolved; the
            // inputs are not modified.
            validConfigs.add(po.copy(dataSource = 2).resolveCardCfgType())
        }
        CardLogger.verbose("SeedingCardProviderProxy") { "preShowList = $preShowList" }
        // Reasons are sent under 4 once per call, even when the list is empty.
        extrasManager.deleteCardConfigs(4, filterReasons)

        // Keep a single config for every type and size pair
        val selectedConfigs = HashMap<Long, RawCardConfigPO>()
        for (po in validConfigs) {
            // Example: type 3 and size 2 give key 302.
            val key = po.type * 100L + po.size
            val existing = selectedConfigs[key]
            // Tie-break order: a card outside its maintenance window beats one inside it. After
            // that, the higher minUiEngineVer wins, then the higher first version limit, then the
            // lower priority value. A full tie keeps the card seen first.
            if (existing != null) {
                val cardMaintain: CardMaintainVo? = po.cardMaintain
                val currentTimeMillis = System.currentTimeMillis()
                // A card counts as in maintenance only when the current time lies strictly between
                // startTime and endTime; a null cardMaintain is never in maintenance.
                val inMaintain = cardMaintain != null && cardMaintain.startTime < currentTimeMillis &&
                        cardMaintain.endTime > currentTimeMillis
                val existingMaintain: CardMaintainVo? = existing.cardMaintain
                val existingTimeMillis = System.currentTimeMillis()
                val existingInMaintain = existingMaintain != null && existingMaintain.startTime < existingTimeMillis &&
                        existingMaintain.endTime > existingTimeMillis
                if (!inMaintain && existingInMaintain) {
                    selectedConfigs[key] = po
                    CardLogger.verbose("SeedingCardProviderProxy") { "replace maintaining config: $existing" }
                    continue
                }
                if (inMaintain && !existingInMaintain) {
                    CardLogger.verbose("SeedingCardProviderProxy") { "skip maintaining config: $po" }
                    continue
                }
                if (existing.minUiEngineVer < po.minUiEngineVer) {
                    selectedConfigs[key] = po
                    CardLogger.verbose("SeedingCardProviderProxy") { "replace lower ui engine config: $existing" }
                    continue
                }
                if (existing.minUiEngineVer == po.minUiEngineVer) {
                    // firstAppVersionLimit yields -1 for a card with no parsable limits, so any
                    // card with a limit outranks it.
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
        // HashMap gives no defined order, so the order of selectedList does not follow the order
        // of the input.
        var selectedList: List<RawCardConfigPO> = selectedConfigs.values.toList()
        val supportSeedlingSubscribe = LauncherSeedlingOption.isSupportSeedlingSubscribe
        CardLogger.debug(
            "LauncherSeedlingOption",
            "isSupportSeedlingSubscribe:$supportSeedlingSubscribe,launcherVersionCode:${LauncherSeedlingOption.launcherVersionCode}"
        )
        // Flags are adjusted only when the launcher lacks seedling subscribe support and its
        // version code is below 140000204.
        if (LauncherSeedlingOption.isSupportSeedlingSubscribe < 1 && LauncherSeedlingOption.launcherVersionCode < 140000204L) {
            CardLogger.debug(
                "AssistantSeedlingOption",
                "isSupportDragByReservedFlag:${AssistantSeedlingOption.isSupportDragByReservedFlag}"
            )
            // When the assistant supports dragging by reserved flag, bit 2 is added to every card
            // that lacks it, e.g. flag 1 becomes 3.
            selectedList = if (AssistantSeedlingOption.isSupportDragByReservedFlag >= 1) {
                selectedList.map { config ->
                    var po = config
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
                // Otherwise, a card missing bit 1 or bit 2 gets both, but only when displayArea is
                // 0 or has bit 2. For example, flag 1 with displayArea 2 becomes 3, while
                // displayArea 1 leaves it unchanged.
                selectedList.map { config ->
                    var po = config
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
        // The pre-show cards collected above are merged into the result here.
        val finalResultPOs = ArrayList(selectedList.mergePresetCards(preShowList))
        val resultCount = finalResultPOs.size
        val createdEntities = finalResultPOs.map { it.cardCfgTypeDesc }
        CardLogger.info(
            "SeedingCardProviderProxy",
            "createdEntities($resultCount): $createdEntities",
            true
        )
        return finalResultPOs
    }

    /**
     * Reading value creates the set if needed; the live set is returned, not a copy.
     */
    @Suppress("UNCHECKED_CAST")
    fun getDiscoveryErrorIds(): Set<String> = discoveryErrors.value as Set<String>

    fun cardThread(): CardExecutorHolder = cardThreadProvider

    /**
     * An empty cloudCache always yields false.
     */
    fun containsPackage(packageName: String): Boolean {
        cloudCache.forEach {
            if (it.packageName == packageName || packageName == it.preShowPkgName) return true
        }
        return false
    }

    /**
     * Publishes only a real change. notifiedCards is updated whenever the content differs, but
     * dataSubject emits only when notifyChange is true; on the filter path the result goes back
     * through the return value instead.
     */
    fun notifyDataChange(validCards: ArrayList<RawCardConfigPO>, notifyChange: Boolean) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "notifyDataChange, validCards = ${
                validCards.joinToString {
                    "${it.serviceId}-${it.category}"
                }
            }"
        }
        if (CollectionUtils.isSameElements(validCards, notifiedCards)) {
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
                answered = true
                // validCards is a separate list from notifiedCards, whose contents were copied, so
                // later refills of notifiedCards do not reach subscribers.
                dataSubject.onNext(validCards)
            }
        }
    }

    /**
     * Stores a new service search result and reports the cloud configs it left out. It does not
     * assemble; the callers of updateCloudCardConfigsCache assemble afterwards.
     */
    fun serviceSearchFromStaticManager(list: List<RawCardConfigPO>) {
        if (CollectionUtils.isSameElements(list, serviceSearchCache)) {
            CardLogger.info(
                "SeedingCardProviderProxy",
                "serviceSearchFromStaticManager, elements equal, update nothing",
                false
            )
        } else {
            serviceSearchCache.clear()
            serviceSearchCache.addAll(list)
            // Configs are matched by equality, e.g. cloud [A, B, C] with search [A] leaves [B, C],
            // each reported with reason 12.
            val filteredConfigs = cloudCache.minus(serviceSearchCache.toSet())
            val filterReasons = filteredConfigs.map {
                CardLogger.verbose("SeedingCardProviderProxy") { "filterReasons ：$it" }
                it.rawToCardConfigExtraVO(12)
            }

            extrasManager.deleteCardConfigs(
                4,
                filterReasons
            )
            CardLogger.verbose("SeedingCardProviderProxy") {
                "serviceSearchFromStaticManager(${serviceSearchCache.size}), notify"
            }
        }
    }

    /**
     * Stores the cloud list and decides whether a service search must run. When it runs,
     * serviceSearchFromStaticManager replaces serviceSearchCache before the caller assembles.
     */
    fun updateCloudCardConfigsCache(list: List<RawCardConfigPO>, refresh: Boolean) {
        CardLogger.verbose("SeedingCardProviderProxy") {
            "updateCloudCardConfigsCache.validData = ${
                list.joinToString {
                    "${it.serviceId}-${it.category}"
                }
            }, refresh = $refresh"
        }
        var needDiscovery = false

        if (!CollectionUtils.isSameElements(list, cloudCache)) {
            cloudCache.clear()
            cloudCache.addAll(list)
            needDiscovery = true
        }

        // On a refresh, a cache whose first entry has dataSource 1 forces discovery even when the
        // list is unchanged.
        if (refresh && cloudCache.isNotEmpty() && cloudCache[0].dataSource == 1) {
            needDiscovery = true
        }

        CardLogger.info(
            "SeedingCardProviderProxy",
            "updateCloudCardConfigsCache needDiscovery: $needDiscovery, discoveryErrorIds: ${getDiscoveryErrorIds()}",
            false
        )
        // Example: an unchanged list with discovery errors {b} still runs the search, so services
        // that failed before are tried again.
        if (!needDiscovery && getDiscoveryErrorIds().isEmpty()) {
            CardLogger.info(
                "SeedingCardProviderProxy",
                "updateCloudCardConfigsCache, elements equal, update nothing",
                false
            )
        } else {
            // The incoming list is searched; after a change it has the same content as cloudCache.
            serviceSearchFromStaticManager(
                LocalSeedingUtil.filterSubscribeSeedingCardConfig(
                    list,
                    true
                )
            )
        }
    }

    /**
     * Returns whether the local list changed, which the callers use to decide whether to
     * reassemble.
     */
    fun updateDatabaseCache(list: List<SeedlingLocalCardConfig>): Boolean {
        if (CollectionUtils.isSameElements(list, entityCache)) {
            return false
        }
        entityCache.clear()
        entityCache.addAll(list)
        // The store write runs on the calling thread; both init pipelines call this method on the
        // card executor.
        entityStore.replaceAll(list)
        CardLogger.verbose("SeedingCardProviderProxy") {
            "updateDatabaseCache = ${entityCache.size}"
        }
        return true
    }

    companion object {
        private const val TAG = "SeedingCardProviderProxy"

        @JvmStatic
        fun firstAppVersionLimit(po: RawCardConfigPO): Long {
            return parseAppVersionLimits(po).takeUnless { it.isEmpty() }
                ?.get(0) ?: -1L
        }

        @JvmStatic
        fun parseAppVersionLimits(po: RawCardConfigPO): ArrayList<Long> {
            val list = arrayListOf<Long>()
            po.appVersionLimitList?.forEach {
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
