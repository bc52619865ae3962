/*
 * Keeps the cloud's static card configs (categories 2 and 6) in step with the card configs scanned
 * from installed apps, and publishes the merged card list through observeCards. filter takes the
 * cloud list, stores the valid cards in allCards, asks cardScanner to rescan packages of newly
 * added types, and rebuilds resultCards from pendingCards through refreshCards; updateEntities
 * replaces pendingCards before calling filter. refreshCards drops non-child cards in child mode,
 * picks one card per group using a server priority policy parsed by updatePriorityPolicyMap, pairs
 * each card with a matching scanned config, adds pre-show and type-201 cards, and emits on
 * cardsSubject when the list changed and notification was asked for. The init block subscribes to
 * scanner, package, hide, child-mode, strategy and locale events, observing each on
 * executorHolder.executor; the package, hide, child-mode and locale handlers rescan packages, and
 * the strategy handler calls refreshCards.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.RxLocaleMonitor
import com.oplus.ums.card.common.monitor.SubjectHolder
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.data.convert.CardConfigMapper
import com.oplus.ums.card.configuration.data.convert.CardConfigMapper2
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.po.hasPreShowPkg
import com.oplus.ums.card.configuration.data.po.mergePresetCards
import com.oplus.ums.card.configuration.data.po.resolveCardCfgType
import com.oplus.ums.card.configuration.data.po.withCardCfgType201
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyCache
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.CardSwitchApplier
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.middle.login.AgeLevel
import com.oplus.ums.card.middle.login.LoginManagerUtils
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StaticCardProviderProxy : BaseCardFilter(), ConfigChangeListener, KoinComponent {
    /**
     * Valid cloud cards from the last filter call that differed from the previous set; handlers
     * read snapshots or iterate it to find packages to rescan.
     */
    internal val allCards = mutableListOf<RawCardConfigPO>()
    /**
     * Last list built by refreshCards, kept so an unchanged rebuild is not re-emitted and so
     * filter can tell which added types already have a result.
     */
    private val resultCards = mutableListOf<RawCardConfigPO>()
    /**
     * Scanned app configs that refreshCards tries to pair with the cloud cards by type, package
     * and component.
     */
    private val pendingCards = mutableListOf<AppLocalCardConfig>()
    /**
     * Last raw policy string, so a repeated identical value skips reparsing and the refresh that
     * follows it.
     */
    private var lastPriorityPolicy: String? = null
    private val serverConfigProvider by inject<ServerConfigProvider>()
    /**
     * Maps a card type to its priorities in preference order, for example "5:3,1" gives 5 -> [3,
     * 1]; an empty map makes selectCard always fall back to CardConfigMapper.selectPrimary.
     */
    private val priorityPolicyMap = HashMap<Int, List<Int>>()
    private val executorHolder by inject<CardExecutorHolder>()
    private val threadHolder by inject<CardThreadHolder>()
    private val observerRegistry by inject<CardObserverRegistry>()
    private val strategyCache by inject<CardSwitchingStrategyCache>()
    private val hiddenPackageStore by inject<HiddenPackageStore>()
    private val cardScanner by inject<CachedScanner>()
    private val limitLazy by inject<Any>()
    private val cardConfigDataSource by inject<CardConfigDataSource>()
    private val cardSwitchApplier by inject<CardSwitchApplier>()
    private val cloudConfigStore by inject<CloudCardConfigStore>()
    /**
     * Source of observeCards; gets results from the scanner pipeline and from refreshCards calls
     * made with notifyDataChange true.
     */
    private val cardsSubject: PublishSubject<MutableList<RawCardConfigPO>> =
        PublishSubject.create()

    init {
        // Runs while pendingCards and allCards are still empty, so it only fills the policy map
        // and does not refresh.
        updatePriorityPolicyMap()
        serverConfigProvider.registerListener(this)
        // The scanned app cards are the pending configs; filter matches them with the cloud's static
        // cards on the executor, where its result is also delivered. A null
        // result becomes an empty list so subscribers always get a list.
        cardScanner.configSubject
            .subscribeOn(threadHolder.dispatcher)
            .observeOn(executorHolder.executor)
            .map { StaticCardListCallback(this).invoke(it) as MutableList<RawCardConfigPO> }
            .subscribe(
                { cards ->
                    cardsSubject.onNext(cards)
                },
                { throwable ->
                    CardLogger.debugLazy(TAG) { "reload card configSubject error: ${throwable.message}" }
                },
            )
        // A package change rescans that package and any cards tied to it, and is not treated as an
        // unhide.
        observerRegistry.changeSubject
            .observeOn(executorHolder.executor)
            .subscribe({ appPkgName ->
                handlePackageChange(appPkgName.packageName, false)
            }, { throwable ->
                CardLogger.debugLazy(TAG) { "package change error: ${throwable.message}" }
            })
        // Hiding an icon goes through handlePackageRemoved, and unhiding goes through
        // handlePackageChange with isAppUnHidden true, which also matches type-2 cards for the
        // weather package.
        hiddenPackageStore.changeSubject
            .observeOn(executorHolder.executor)
            .subscribe({ event ->
                if (event.isHideIcon) handlePackageRemoved(event.packageName) else handlePackageChange(event.packageName, true)
            }, { throwable ->
                CardLogger.debugLazy(TAG) { "package hide error: ${throwable.message}" }
            })
        SubjectHolder.getSubject<Boolean>()
            .observeOn(executorHolder.executor)
            .subscribe {
                CardLogger.debugLazy(TAG) { "child mode value on changed: $it" }
                // Only cards with childModel 0 are rescanned when child mode changes.
                for (config in allCards) {
                    if (config.childModel == 0) {
                        cardScanner.scanPackages(listOf(config.packageName))
                    }
                }
            }
        // The subject is nullable; when it is null, switching-strategy changes never trigger a
        // refresh.
        strategyCache.subject
            ?.observeOn(executorHolder.executor)
            ?.subscribe {
                // Passes snapshots, so the refresh works on a stable copy even if the lists are
                // changed later.
                refreshCards(pendingCards.toList(), allCards.toList(), true)
            }
        RxLocaleMonitor.register()
        // A locale change rescans every package in allCards once each, since scanned card content
        // can depend on the locale.
        RxLocaleMonitor.localeChanges
            .observeOn(executorHolder.executor)
            .subscribe({
                cardScanner.scanPackages(
                    allCards.map { it.packageName }.distinct(),
                )
            }, {
                CardLogger.debugLazy(TAG) { "Locale change (${it.message})" }
            })
    }

    /** Takes the scanned app cards as the pending configs and matches them with the cloud's static cards. */
    fun updateEntities(scanned: List<Any?>): MutableList<RawCardConfigPO> {
        // Non-AppLocalCardConfig elements in scanned are silently dropped.
        pendingCards.clear()
        pendingCards.addAll(scanned.filterIsInstance<AppLocalCardConfig>())
        return filter(cloudConfigStore.filterCardConfigs(this).second) ?: mutableListOf()
    }

    override fun onConfigsChanged(names: MutableList<String>?) {
        // A null or empty names list counts as "everything may have changed", so the policy is
        // reloaded; the reload runs on the executor so it is ordered with the other handlers.
        if (names.isNullOrEmpty() || names.any { it.contains(KEY_SERVER_CARD_CONFIG_PRIORITY) }) {
            executorHolder.executor.scheduleDirect {
                updatePriorityPolicyMap()
            }
        }
    }

    override fun observeCards(): Observable<MutableList<RawCardConfigPO>> {
        return cardsSubject
    }

    override fun init() {
    }

    override fun updateValidTypes(validTypes: ArrayList<Int>) {
        // Passes a copy of allCards, so later changes to the field do not affect the data source's
        // list; the refresh then re-emits.
        cardConfigDataSource.updateCardConfigs(validTypes, ArrayList(allCards), 0) { StaticCardProviderProxyFillExtraClosure(this).invoke(it) as Int }
        refreshCards(pendingCards.toList(), allCards.toList(), true)
    }

    override fun isValid(entity: RawCardConfigPO?): Boolean =
        entity?.category == 2 ||
            entity?.category == 6

    override val priority: Int
        get() = 0

    override fun filter(data: List<RawCardConfigPO>): MutableList<RawCardConfigPO>? {
        // Only categories 2 and 6 pass isValid; any other category is ignored here.
        val allEntities = data.filter(::isValid)

        CardLogger.debugLazy(TAG) {
            "allModels=${allEntities.map { it.type }}"
        }
        // The whole type-diff block is skipped when the valid set matches allCards, so a repeated
        // cloud list does not trigger rescans.
        if (!CollectionUtils.isSameElements(allEntities, allCards)) {
            val currentPriorityPackageMap = HashMap<Int, String>()
            allEntities.forEach { part ->
                currentPriorityPackageMap[part.type] = part.packageName
            }
            val currentPriorityTypes = allEntities.map { it.type }
            val previousPriorityTypes = allCards.map { it.type }
            // Example: previous types [1, 2] and current [1, 2, 5] give addedTypes [5]; a type
            // already in resultCards is then removed, so only types without a built card cause a
            // scan.
            val addedTypes = CollectionUtils.subtract(ArrayList(currentPriorityTypes), ArrayList(previousPriorityTypes))

            if (addedTypes.isNotEmpty()) {
                val previousResultTypes = resultCards.map { it.type }
                val typesToMatch = CollectionUtils.subtract(addedTypes, ArrayList(previousResultTypes))

                if (typesToMatch.isNotEmpty()) {
                    // Several added types from one package lead to a single scan of that package.
                    val packages = typesToMatch.map { currentPriorityPackageMap.getOrDefault(it, "") }.distinct()

                    // Package names are masked before logging; the scan itself uses the unmasked
                    // names.
                    val shorts = packages.map { StringMaskUtils.maskEvenChars(it) }
                    CardLogger.debugLazy(TAG) {
                        "scan package: $shorts"
                    }
                    cardScanner.scanPackages(packages.distinct())
                }
            }
            allCards.clear()
            allCards.addAll(allEntities)
        }

        // Rebuilds without notifying, because the caller gets the result through the return value.
        if (pendingCards.isNotEmpty()) {
            CardLogger.debugLazy(TAG) { "re create card for pending cards" }
            val pendingCardsCopy: List<AppLocalCardConfig> = pendingCards.toList()
            val allCardsCopy: List<RawCardConfigPO> = allCards.toList()
            refreshCards(pendingCardsCopy, allCardsCopy, false)
        }
        // Returns a copy of the held list, so a later refresh that clears and refills resultCards
        // does not change it.
        return resultCards.toMutableList()
    }

    /**
     * The parameters shadow the fields of the same names, so inside this method pendingCards and
     * allCards are the snapshots passed in, while resultCards is the field.
     */
    private fun refreshCards(pendingCards: List<AppLocalCardConfig>, allCards: List<RawCardConfigPO>, notifyDataChange: Boolean) {
        val cardConfigs = mutableListOf<RawCardConfigPO>()
        // 儿童卡片处理
        cardConfigs.addAll(allCards)
        // In child mode only cards with childModel 1 stay; all others are turned into extra
        // records and passed to deleteCardConfigs.
        if (LoginManagerUtils.ageInfo?.getUserAgeLevel() == AgeLevel.CHILD) {
            val childShowExtra = mutableListOf<CardConfigExtraVO>()
            cardConfigs.clear()
            allCards.forEach { config ->
                if (config.childModel == 1) {
                    cardConfigs.add(config)
                } else {
                    CardLogger.debugLazy(TAG) { "child model support ${config.childModel}" }
                    childShowExtra.add(config.rawToCardConfigExtraVO(6))
                }
            }
            cardConfigDataSource.deleteCardConfigs(0, childShowExtra)
        }

        CardLogger.debugLazy(TAG) {
            "pendingCards(${pendingCards.map { it.type }}), allCards(${cardConfigs.map { it.type }})=${cardConfigs.map { it.cardCfgType }}"
        }
        // Cards of cardCfgType 201 skip matching and selection and are merged in later as presets.
        val (trafficCards, normalCards) = cardConfigs.partition { it.cardCfgType == 201 }
        val presetCards = trafficCards.toMutableList()
        // Pending configs that strategyCache reports as switchable are dropped, so their cloud
        // cards find no match below and are only kept if they have a pre-show package.
        val multiPendingCards = CardConfigMapper2.groupAndSelect(
            pendingCards.filterNot { config ->
                strategyCache.isSwitchable(config).also {
                    if (it) {
                        CardLogger.debugLazy(TAG) { "filter remove $config" }
                    }
                }
            },
            { it.type },
            { it.packageName to it.componentName },
            null,
        )

        // Picks one cloud card per group through selectCard, which applies the server priority
        // policy.
        val multiAllCards = CardConfigMapper2.groupAndSelect(
            normalCards,
            { it.type },
            { it.packageName to it.componentName },
        ) { selectCard(it) }

        // 查找匹配的待定配置
        val cards = ArrayList<RawCardConfigPO>()
        // Computed once per refresh and passed to applyCardSwitch for every matched card.
        val isZhCn = ConfigUtils.getLocale().let { it.language == "zh" && it.country == "CN" }
        multiAllCards.forEach nextCard@{ cardCfg ->
            val pendingConfig = multiPendingCards.find { it.type == cardCfg.type && it.packageName == cardCfg.packageName && it.componentName == cardCfg.componentName }

            // A cloud card with no scanned app config is left out, unless it has a pre-show
            // package that isPackageBlocked does not block; in that case it is kept as a type-201
            // preset.
            if (pendingConfig == null) {
                // 处理预显示包名
                if (cardCfg.hasPreShowPkg()) {
                    Injector.context
                    if (!CommonUtils.isPackageBlocked(cardCfg.preShowPkgName)) {
                        presetCards.add(cardCfg.withCardCfgType201())
                    }
                }
                return@nextCard
            }
            // A matched card takes the switching rules from its scanned config, and
            // resolveCardCfgType then sets its cardCfgType.
            cards.add(cardSwitchApplier.applyCardSwitch(cardCfg, pendingConfig, isZhCn).resolveCardCfgType())
        }

        // The list of unmatched pending types is only built when logging is enabled.
        if (CardLogger.enabled.get()) {
            val cardTypes = cards.map { it.type }.toSet()
            val notCardTypes = multiPendingCards.filter { it.type !in cardTypes }
            CardLogger.debugEach(TAG, notCardTypes) { bill ->
                "not found card type in allCards: type=${bill.type}"
            }
        }

        CardLogger.debugLazy(TAG) { "presetCards(${presetCards.map { it.type }})" }
        // Groups the matched cards again so one card is chosen per group, then merges in the
        // presets collected above.
        val createdEntities = CardConfigMapper2.groupAndSelect(
            cards,
            { it.type },
            { it.packageName to it.componentName },
        ) { selectCard(it) }.mergePresetCards(presetCards)

        CardLogger.infoChunked(TAG, "createdEntities(${createdEntities.size}): ${createdEntities.map { it.cardCfgTypeDesc }}", true)
        CardLogger.debugLazy(TAG) { "configsRequest=${createdEntities.map { it.packageName to it.cardCfgType }}" }
        // A rebuild that CollectionUtils.isSameElements finds equal to the held list leaves
        // resultCards alone and emits nothing, even when notifyDataChange is true.
        if (!CollectionUtils.isSameElements(createdEntities, resultCards)) {
            resultCards.clear()
            resultCards.addAll(createdEntities)
            if (notifyDataChange) {
                cardsSubject.onNext(createdEntities)
            }
        } else CardLogger.infoChunked(TAG, "notifyDataChange elements equal, update nothing", false)
    }

    private fun selectCard(cards: Collection<RawCardConfigPO>): RawCardConfigPO? {
        // Uses the type of the first card for the whole group; an empty group gives -1, which only
        // matches a policy entry for -1.
        val type = cards.firstOrNull()?.type ?: -1
        priorityPolicyMap[type]?.forEach { priority ->
            val card = cards.firstOrNull { it.priority == priority }
            // Example: for policy [3, 1], if the priority-3 card has startTime < now < endTime it
            // is under maintenance and skipped, and the priority-1 card with no cardMaintain is
            // returned.
            if (card != null) {
                val cardMaintain = card.cardMaintain
                val currentTimeMillis = System.currentTimeMillis()
                // 维护期内的卡片跳过
                if (cardMaintain == null || cardMaintain.startTime >= currentTimeMillis || cardMaintain.endTime <= currentTimeMillis) {
                    return card
                }
            }
        }
        // Reached when the type has no policy, or when every card with a listed priority is
        // missing or under maintenance.
        return CardConfigMapper.selectPrimary(cards)
    }

    /**
     * Any category-6 card matches every package, so whenever allCards holds one, this method never
     * skips and always scans.
     */
    private fun handlePackageChange(appPkgName: String, isAppUnHidden: Boolean) {
        // 遍历所有卡片，匹配 appPkgName
        val singleCards = allCards.toList().filter { card ->
            card.packageName == appPkgName ||
                (isAppUnHidden && appPkgName == "com.coloros.weather2" && card.type == 2) ||
                (card.category == 6) ||
                appPkgName == card.preShowPkgName
        }
        CardLogger.debugLazy(TAG) { "handlePackageChange singleCards:${singleCards.map { it.type to it.packageName }}" }
        val cachedPackages = AppLimitUtil.containsPackage(1, appPkgName)
        CardLogger.debugLazy(TAG) { "handlePackageChange cachedPackages:$cachedPackages" }

        if (singleCards.isEmpty() && !cachedPackages) {
            CardLogger.debugLazy(TAG) {
                "handlePackageChange(${appPkgName}) skip: no matching cards or cached packages"
            }
            return
        }

        // The changed package itself is always scanned, even when only
        // AppLimitUtil.containsPackage matched it.
        val toScanned = singleCards.map { it.packageName }.distinct().toMutableList()
        if (!toScanned.contains(appPkgName)) {
            toScanned.add(appPkgName)
        }

        cardScanner.scanPackages(toScanned)
    }

    /**
     * Same as handlePackageChange, but without the unhide-only type-2 weather match.
     */
    private fun handlePackageRemoved(appPkgName: String) {
        // 遍历所有卡片，匹配 appPkgName
        val singleCards = allCards.toList().filter { card ->
            card.packageName == appPkgName ||
                (card.category == 6) ||
                appPkgName == card.preShowPkgName
        }
        CardLogger.debugLazy(TAG) { "handlePackageRemoved singleCards:${singleCards.map { it.type to it.packageName }}" }
        val cachedPackages = AppLimitUtil.containsPackage(1, appPkgName)
        CardLogger.debugLazy(TAG) { "handlePackageRemoved cachedPackages:$cachedPackages" }

        if (singleCards.isEmpty() && !cachedPackages) {
            CardLogger.debugLazy(TAG) {
                "handlePackageRemoved(${appPkgName}) skip: no matching cards or cached packages"
            }
            return
        }

        // Rescanning after a hide lets the scanner produce the configs again for the affected
        // packages.
        val toScanned = singleCards.map { it.packageName }.distinct().toMutableList()
        if (!toScanned.contains(appPkgName)) {
            toScanned.add(appPkgName)
        }

        cardScanner.scanPackages(toScanned)
    }

    private fun updatePriorityPolicyMap() {
        val value = serverConfigProvider.getStringValue()
        CardLogger.debugLazy(TAG) { "priorityPolicy value=$value" }
        // An identical string leaves the map as it is and triggers no refresh; a change to or from
        // null counts as a change.
        if (lastPriorityPolicy == value) {
            return
        }
        lastPriorityPolicy = value
        priorityPolicyMap.clear()
        // A null or empty value leaves the map empty.
        if (!value.isNullOrEmpty()) {
            // 格式: type:priority1,priority2;type:...
            val groups = value.split(";")
            for (group in groups) {
                val separator = group.indexOf(":")
                // Groups without a colon are skipped.
                if (separator < 0) continue
                try {
                    val key = group.substring(0, separator).toInt()
                    // A bad number anywhere in a group drops the whole group; for "5:3,x;7:2" only
                    // 7 -> [2] is kept, and "5:" fails because splitting the empty part gives one
                    // empty string.
                    val allPriors = group.substring(separator + 1).split(",").map { it.toInt() }
                    priorityPolicyMap[key] = allPriors
                } catch (e: NumberFormatException) {
                    CardLogger.error(TAG, "updatePriorityPolicyMap transform priority String to Int " + e.message)
                }
            }
        }
        CardLogger.debugLazy(TAG) { "priorityPolicyMap=$priorityPolicyMap" }
        // Re-applies the new policy to the current data and notifies subscribers, but only after
        // both lists have content.
        if (pendingCards.isNotEmpty() && allCards.isNotEmpty()) {
            CardLogger.debugLazy(TAG) { "re create card for priority policy changed" }
            refreshCards(pendingCards.toList(), allCards.toList(), true)
        }
    }

    companion object {
        private const val TAG = "StaticCardProviderProxy"
        private const val KEY_SERVER_CARD_CONFIG_PRIORITY = "cardConfigPriorityPolicy"
    }
}
