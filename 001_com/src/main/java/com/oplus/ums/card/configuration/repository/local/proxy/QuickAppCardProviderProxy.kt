/*
 * Builds the quick-app card list by merging the cards a scanner finds on the device with the
 * cloud's quick-app cards, and publishes the result through observeCards. Cloud cards come in
 * through filter, which init first calls. Scanned cards come in through the scanner's subject.
 * Each update stores its side in pendingCards or allCards and then reruns notifyDataChange on
 * copies of both lists. notifyDataChange moves child-mode cards into extras, keeps one cloud card
 * per type, merges, adjusts display areas to match quick-app support, and emits when the result
 * differs from resultCards. Locale, configuration and package changes trigger rescans, and
 * hidden-package changes rerun the merge.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.content.Context
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.RxLocaleMonitor
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.convert.groupAndSelectMin
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.po.mergePresetCards
import com.oplus.ums.card.configuration.data.po.resolveCardCfgType
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.CardConfigMerger
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.middle.login.LoginManagerUtils
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * 快应用(RPK)卡片的数据代理
 */
class QuickAppCardProviderProxy : BaseCardFilter(), KoinComponent {

    companion object {
        private const val TAG = "QuickAppCardProviderProxy"
    }

    internal val context: Lazy<Context> = inject()
    private val mainScheduler: CardExecutorHolder by inject()
    private val ioScheduler: CardThreadHolder by inject()
    private val cardChangeObserver: CardObserverRegistry by inject()
    private val dataObserver: HiddenPackageStore by inject()
    private val appStateObserver: Any by inject()
    private val cardRepository: CardConfigMerger by inject()
    private val rpkScanner: RpkCachedScanner by inject()
    private val extrasManager: CardConfigDataSource by inject()
    private val cloudConfigStore: CloudCardConfigStore by inject()

    /** The quick-app cards that the scanner found on the device. */
    internal val allCards = arrayListOf<RpkLocalCardConfig>()
    /** The cloud's quick-app cards, as [filter] last received them. */
    internal val pendingCards = arrayListOf<RawCardConfigPO>()
    /**
     * The last merged list that notifyDataChange produced. It is compared against each new merge
     * to decide whether anything changed, and filter returns this same list object.
     */
    private val resultCards = arrayListOf<RawCardConfigPO>()
    /**
     * A hot subject, so an observer gets only the lists emitted after it subscribes.
     */
    private val resultSubject = PublishSubject.create<List<RawCardConfigPO>>()
    /**
     * Set by the first emission. An unchanged empty merge is then emitted just once, so observers
     * still get an initial value.
     */
    private val notified = AtomicBoolean(false)

    /**
     * Each subscription observes on the main executor, so the work these callbacks trigger on the
     * card lists runs there.
     */
    init {
        // Every scanner report replaces allCards and reruns the merge with notify set.
        rpkScanner.configsSubject
            .subscribeOn(ioScheduler.dispatcher)
            .observeOn(mainScheduler.executor)
            .subscribe({ allCardsChange(it) }, { error -> CardLogger.debug(TAG) { "rpk configs error: $error" } })
        // A locale change rescans every package that is currently in allCards, so the cards are
        // reloaded.
        RxLocaleMonitor.register()
            .observeOn(mainScheduler.executor)
            .subscribe { rpkScanner.scan(allCards.map { it.packageName }) }
        // A single package change can trigger a rescan of just that package; see onPackageChanged.
        cardChangeObserver.changeSubject
            .observeOn(mainScheduler.executor)
            .subscribe({ onPackageChanged(it.packageName) }, { error -> CardLogger.debug(TAG) { "package change error: $error" } })
        // The scanned and cloud lists are unchanged here; only the merge is rerun, with emission
        // enabled.
        dataObserver.changeSubject
            .observeOn(mainScheduler.executor)
            .subscribe(
                { notifyDataChange(ArrayList(allCards), ArrayList(pendingCards), true) },
                { error -> CardLogger.debug(TAG) { "data change error: $error" } }
            )
        RxLocaleMonitor.configChanges
            .observeOn(mainScheduler.executor)
            .subscribe(
                { rpkScanner.scan(allCards.map { it.packageName }) },
                { error -> CardLogger.debug(TAG) { "configuration change error: $error" } }
            )
    }

    override fun observeCards(): Observable<List<RawCardConfigPO>> = resultSubject

    /** Takes the cloud's quick-app cards; the scanned cards are merged with them as the scanner reports. */
    override fun init() {
        // Runs on the main executor like the subscriptions. The second element of the store's
        // result is the cloud card list passed to filter.
        mainScheduler.executor.scheduleDirect { filter(cloudConfigStore.filterCardConfigs(this).second) }
    }

    override fun updateValidTypes(validTypes: ArrayList<Int>) {
        // pendingCards and category 1 are passed with a selector that reads each card's
        // cardCfgType.
        extrasManager.updateCardConfigs(validTypes, pendingCards, 1) { it.cardCfgType }
    }

    override fun isValid(po: RawCardConfigPO?): Boolean {
        // A null card is invalid, because the safe call yields null, which is not equal to 1.
        return po?.category == 1
    }

    override val priority: Int
        get() = 1

    override fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO> {
        var result = data
        // With the flag on, the cloud display areas pass through unchanged.
        if (FeatureOption.keepRpkDisplayArea) {
            CardLogger.debug(TAG) { "here card flag on" }
        } else {
            // The code clears the 2 bit. Worked values: 0 becomes 1, 2 becomes -1 because nothing
            // remains after clearing, 3 becomes 1, and 6 becomes 4.
            result = result.map { card ->
                when {
                    card.displayArea == 0 -> card.copy(displayArea = 1)
                    (card.displayArea and 2.inv()) == 0 -> card.copy(displayArea = -1)
                    else -> card.copy(displayArea = card.displayArea and 2.inv())
                }
            }
        }
        CardLogger.debug(TAG) { "filter pkg cards $result" }
        // pendingCards holds the latest filtered cloud cards. Every later notifyDataChange call
        // reads a copy of this list, so it is replaced rather than appended to.
        pendingCards.clear()
        pendingCards.addAll(result)
        // notify is false, so this call updates resultCards but does not emit to observers.
        notifyDataChange(ArrayList(allCards), ArrayList(pendingCards), false)
        // This is the live list that notifyDataChange just updated, so a later merge changes what
        // the caller holds.
        return resultCards
    }

    internal fun notifyDataChange(localCards: ArrayList<RpkLocalCardConfig>, cloudCards: ArrayList<RawCardConfigPO>, notify: Boolean) {
        // In child mode the cards not made for children leave both lists and are kept as extras (6).
        val invalidTypes = linkedSetOf<CardConfigExtraVO>()
        with(LoginManagerUtils) {
            val cloudInvalidTypes = cloudCards.filterAndMapForChild({ (it as RawCardConfigPO).childModel != 1 }, { (it as RawCardConfigPO).rawToCardConfigExtraVO(6) })
            val localInvalidTypes = localCards.filterAndMapForChild({ (it as RpkLocalCardConfig).childModel != 1 }, { CardConfigExtraVO((it as RpkLocalCardConfig).type, it.packageName, 6) })
            invalidTypes += cloudInvalidTypes.filterIsInstance<CardConfigExtraVO>()
            invalidTypes += localInvalidTypes.filterIsInstance<CardConfigExtraVO>()
        }
        // 1 is the same category value that isValid and updateValidTypes use.
        if (invalidTypes.isNotEmpty()) extrasManager.deleteCardConfigs(1, invalidTypes)

        // 本地创建实体卡片
        CardLogger.debug(TAG) { "localSource $localCards, cloudSource $cloudCards" }
        // Cards with cardCfgType 201 skip the per-type grouping and are added back afterwards by
        // mergePresetCards.
        val (mmsList, apps) = cloudCards.partition { it.cardCfgType == 201 }
        // One cloud card of each type (the lowest priority value), merged with the scanned cards.
        val cloudResult = apps.groupAndSelectMin({ it.type }, { it.priority }, null)
        val result = cardRepository.mergeCardConfigs(localCards, cloudResult)
            .map { it.resolveCardCfgType() }
            .mergePresetCards(mmsList)
        CardLogger.info(TAG, "createdEntities(${result.size}): ${result.map { it.cardCfgTypeDesc }}", true)
        val convertResult: List<RawCardConfigPO> = when {
            // When the primary quick-app flag is off, the list is emptied, so a change then
            // publishes an empty list.
            !QuickAppUtils.lazyPrimary.value.get() -> {
                CardLogger.info(TAG, "handleResult instant not support rpk card, size = ${result.size}", false)
                emptyList()
            }
            !QuickAppUtils.lazySecondary.value.get() -> {
                CardLogger.info(TAG, "handleResult shelf not support rpk card", false)
                // Clearing the 1 and 2 bits (mask 3): 3 becomes 0, so the card is marked -1; 5
                // becomes 4, a change; 4 stays as it is.
                result.map { card ->
                    val displayArea = card.displayArea and 3.inv()
                    when {
                        displayArea == 0 -> {
                            CardLogger.debug(TAG) { "HideLabel origin displayArea ${card.displayArea}, type = ${card.type}" }
                            card.copy(
                                displayArea = -1,
                            )
                        }
                        displayArea != card.displayArea -> {
                            CardLogger.debug(TAG) { "displayArea change, origin displayArea ${card.displayArea}, new displayArea $displayArea, type = ${card.type}" }
                            card.copy(
                                displayArea = displayArea
                            )
                        }
                        else -> card
                    }
                }
            }
            else -> result
        }

        CardLogger.debug(TAG) { "notifyDataChange ${convertResult.size} $convertResult" }
        // 通知更新源的数据
        val isEquals = CollectionUtils.isSameElements(convertResult, resultCards)
        if (!isEquals) {
            resultCards.clear()
            resultCards.addAll(convertResult)
            // When called from filter, notify is false, so the new list is stored and returned but
            // not emitted. A later rerun with equal content also stays silent.
            if (notify) {
                notified.compareAndSet(false, true)
                resultSubject.onNext(convertResult)
            }
            CoroutineScopes.getIoScope().launch(block = QuickAppCardProviderProxyNotifyDataChangeClosure2(this, convertResult))
        } else {
            // This runs only on the first unchanged empty merge, so observers learn that the list
            // is empty exactly once.
            if (convertResult.isEmpty() && notified.compareAndSet(false, true)) {
                CardLogger.debug(TAG) { "put empty card list ${convertResult}" }
                resultSubject.onNext(convertResult)
            } else {
                CardLogger.info(TAG, "notifyDataChange elements equal, update nothing", false)
            }
        }
    }

    private fun allCardsChange(list: List<RpkLocalCardConfig>) {
        allCards.clear()
        allCards.addAll(list)
        // Copies are passed so the merge never iterates the same lists that later updates replace.
        notifyDataChange(ArrayList(allCards), ArrayList(pendingCards), true)
    }

    /**
     * Rescans the package when cloud cards refer to it, either by packageName or by
     * preShowPkgName.
     */
    internal fun onPackageChanged(pkg: String) {
        if (pkg == "com.nearme.instant.platform") {
            updateQuickAppPrimaryStatus()
        }
        // A snapshot of pendingCards is filtered, not the list itself.
        val cards = pendingCards.toList().filter { it.packageName == pkg || pkg == it.preShowPkgName }
        CardLogger.debug(TAG) { "[debug]onPackageChanged cards : $cards" }
        val filtered = AppLimitUtil.containsPackage(1, pkg)
        CardLogger.debug(TAG) { "[debug]onPackageChanged, filtered:$filtered" }
        when {
            // With no matching cloud card, a rescan happens only when AppLimitUtil lists the
            // package under category 1.
            cards.isEmpty() -> {
                if (filtered) {
                    rpkScanner.scan(listOf(pkg))
                    return
                }
                CardLogger.debug(TAG) { "[debug]rpk card not changed, pkg: $pkg" }
            }
            else -> rpkScanner.scan(listOf(pkg))
        }
    }

    private fun updateQuickAppPrimaryStatus() {
        val provider = QuickAppUtils.versionProvider
        // The primary flag is true when a version provider exists and reports an engine version
        // above -1. notifyDataChange reads this flag.
        QuickAppUtils.lazyPrimary.value.set(provider != null && provider.getInstantEngineVersion(context.value) > -1)
    }
}
