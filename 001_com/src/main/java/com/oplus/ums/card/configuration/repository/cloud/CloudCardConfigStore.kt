/*
 * Keeps the cloud card configuration list: it merges server group updates into the cached table,
 * persists results and publishes filtered lists on resultSubject. In init, server responses go to
 * CloudConfigHandler with this store and kind 1. Emissions from rawConfigSubject, the app filter
 * registry and the hidden package store each reread the configs, run applyFilters and emit a new
 * Success. publishResult writes an active result on the IO scope but emits the filtered list at
 * once, so subscribers can see data before the write ends. When the cloud table is empty,
 * loadCardConfigs and filterCardConfigs fall back to preset configs, merged with developer cards
 * if any exist.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.debug
import com.oplus.ums.card.common.log.debugLazy
import com.oplus.ums.card.common.log.info
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import com.oplus.ums.card.configuration.data.CloudConfigHandler
import com.oplus.ums.card.configuration.data.entity.DataVersion
import com.oplus.ums.card.configuration.data.entity.NewCardGroupVO
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.data.entity.SourceCardConfig
import com.oplus.ums.card.configuration.data.entity.flatGroupCards
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.po.hasPreShowPkg
import com.oplus.ums.card.configuration.data.po.withCardCfgType201
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.isActiveState
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.repository.local.impl.DevCardConfigCache
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import com.oplus.ums.card.configuration.repository.local.proxy.BaseCardFilter
import com.oplus.ums.card.middle.utils.JsonUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class CloudCardConfigStore : KoinComponent {

    /**
     * A PublishSubject replays nothing, so a subscriber only sees results emitted after it
     * subscribes.
     */
    val resultSubject = PublishSubject.create<CloudCardConfigResult<List<RawCardConfigPO>>>()
    private val threadProvider by inject<CardThreadHolder>()
    private val cloudRepository by inject<CardSwitchingNotifier>()
    private val localRepository by inject<PresetCardConfigLoader>()
    private val rawConfigSubject = PublishSubject.create<RawCardConfigPO>()
    private val cardSettings by inject<CardConfigDao>()
    private val extrasManager by inject<CardConfigDataSource>()
    private val appFilterObserver by inject<CardObserverRegistry>()
    private val blockedPkgObserver by inject<HiddenPackageStore>()

    companion object {
        private const val TAG = "CloudCardConfigStore"

        // Starts from the cached cloud entities and applies the groups in list order, so a later
        // group sees the changes of earlier ones. State 1 swaps a group's cards for its flattened
        // new ones, state 2 deletes them, and any other state is ignored.
        fun mergeGroupConfigs(groups: List<NewCardGroupVO>): MutableList<RawCardConfigPO> {
            debugLazy("CloudCardConfigStore") {
                "mergeGroupConfigs groups:$groups"
            }
            val cards = CloudCardConfigTableAdapter.getCloudCardConfigEntities().toMutableList()
            debugLazy("CloudCardConfigStore") {
                "mergeGroupConfigs cards:$cards"
            }


            for (groupConfig in groups) {
                when (groupConfig.state) {
                    1 -> {
                        // If the group already had cards, this keeps the groupOrder of the last
                        // matching card removed. Otherwise it takes the highest groupOrder of the
                        // remaining cards, or null if there are none.
                        var groupOrder: Int? = null
                        // 移除该分组已有的卡片，并记录其分组排序
                        cards.removeAll { card ->
                            if (card.groupId == groupConfig.id) {
                                groupOrder = card.groupOrder
                                true
                            } else {
                                false
                            }
                        }
                        if (groupOrder == null) {
                            // Example: a new group whose remaining neighbours have groupOrder 2
                            // and 7 gets 7.
                            groupOrder = cards.maxByOrNull { card -> card.groupOrder }?.groupOrder
                        }
                        val configs = groupConfig.flatGroupCards(groupOrder).toList()
                        debugLazy("CloudCardConfigStore") {
                            "mergeGroupConfigs configs:$configs"
                        }

                        cards.addAll(configs)
                    }

                    2 -> {
                        // removeAll with a collection drops every element equal to one in
                        // toRemove, by the cards' own equality.
                        val toRemove = cards.filter { card -> card.groupId == groupConfig.id }
                        debugLazy("CloudCardConfigStore") {
                            "mergeGroupConfigs toRemove:$toRemove"
                        }

                        cards.removeAll(toRemove)
                    }

                    else -> continue
                }
            }
            return cards
        }
    }

    /**
     * The server's answers are merged and published (CloudConfigHandler's kind 1); every other
     * source below triggers a full reload plus filter and emits a fresh Success. Errors are only
     * logged, and each subscription ends after its first error.
     */
    init {
        /**
         * 监听服务端返回的卡片数据，合并后持久化并通知使用方。
         */
        cloudRepository.getResponseSubject()
            .subscribeOn(threadProvider.dispatcher)
            .subscribe(
                {
                    // Each server response is handed to CloudConfigHandler together with this
                    // store and the kind 1.
                    CloudConfigHandler(this, 1).invoke(it)
                },
                { throwable -> debug(TAG, "source change error: ${throwable.message}") }
            )

        /**
         * 卡片预填数据变化，通知使用方数据变化。
         */
        rawConfigSubject.subscribeOn(threadProvider.dispatcher)
            .subscribe(
                {
                    // subscribeOn only moves the subscription; a PublishSubject delivers on the
                    // thread that calls onNext, so the reload runs there.
                    resultSubject.onNext(CloudCardConfigResult.Success(loadCardConfigs().applyFilters()))
                },
                { throwable -> debug(TAG, "raw config error: ${throwable.message}") }
            )

        appFilterObserver.getChangeSubject().subscribeOn(threadProvider.dispatcher)
            .subscribe(
                {
                    resultSubject.onNext(CloudCardConfigResult.Success(loadCardConfigs().applyFilters()))
                },
                { throwable -> debug(TAG, "AppLimitUtils error: ${throwable.message}") }
            )

        blockedPkgObserver.getChangeSubject()
            .subscribeOn(threadProvider.dispatcher)
            .subscribe(
                {
                    resultSubject.onNext(CloudCardConfigResult.Success(loadCardConfigs().applyFilters()))
                },
                { throwable -> debug(TAG, "block list error: ${throwable.message}") }
            )
    }

    /**
     * Returns the cache pre-fill flag (1 or 0) paired with the shown list. Cards must pass
     * proxy.isValid before applyFilters runs. If no cloud card passes, preset plus developer cards
     * are checked against the same proxy instead.
     */
    fun filterCardConfigs(proxy: BaseCardFilter): Pair<Int, List<RawCardConfigPO>> {
        // 仅保留需要展示且合法的卡片
        val originCloudPos = CloudCardConfigTableAdapter.getCloudCardConfigEntities()
        val visiblePos = originCloudPos.filterTo(mutableListOf()) { po ->
            proxy.isValid(po)
        }
        // publishResult sets cloud_flag to 1 after each persistence attempt, so 1 means cloud data
        // was written at least once.
        val cacheFlag = CardPreferences.getInt("cloud_flag", 0)
        // 没有云端缓存数据并且上次云端数据是启用预填
        val enableCachePreFill =
            if (cardSettings.count() > 0 && originCloudPos.isEmpty() && cacheFlag == 1) 1 else 0
        // Example: cardSettings.count() is 3, the cloud table is empty and cloud_flag is 1, so the
        // flag is 1; if any of the three fails, it is 0.
        debugLazy(TAG) { "enableCachePreFill:$enableCachePreFill,prePos:$visiblePos" }
        // 未获取到可用卡片时，回退到本地默认或开发态缓存
        val finalPos = if (visiblePos.isEmpty()) {
            // configsLazy computes the preset configs once and reuses them on later calls.
            val cards = localRepository.configsLazy.value
            //读取卡片的开发者选项配置
            val devCards = DevCardConfigCache.loadDevCards()
            val allCardPos = if (devCards.isNotEmpty()) {
                DevCardConfigCache.mergeCardConfigs(devCards, cards)
            } else {
                cards
            }
            allCardPos.filterTo(mutableListOf()) { po ->
                proxy.isValid(po)
            }.apply { debugLazy(TAG) { "finalPos:$this" } }
        } else {
            visiblePos
        }
        // 应用前缀/屏蔽等过滤
        val applied = finalPos.applyFilters()
        return enableCachePreFill to applied
    }

    /**
     * Unlike filterCardConfigs, no validity proxy is applied here; ifEmpty builds the fallback
     * only when the cloud table has no rows.
     */
    fun loadCardConfigs(): List<RawCardConfigPO> {
        val cacheCardConfigs = CloudCardConfigTableAdapter.getCloudCardConfigEntities()
        return cacheCardConfigs.ifEmpty {
            //读取本地兜底
            val cards = localRepository.configsLazy.value
            //读取卡片的开发者选项配置
            val devCards = DevCardConfigCache.loadDevCards()
            if (devCards.isNotEmpty()) {
                DevCardConfigCache.mergeCardConfigs(devCards, cards)
            } else {
                cards
            }
        }
    }

    /**
     * Stores a developer preview card beside the cached configs and publishes the merged list.
     */
    fun notifyDataChangeForDev(po: RawCardConfigPO) {
        // The work runs later on the dispatcher, so this returns before the dev card is stored;
        // the subscription handle is not kept.
        Observable.just(po).subscribeOn(threadProvider.dispatcher)
            .subscribe({ devPo ->
                debug(TAG, "notifyDataChangeForDev done")
                val cacheCards = loadCardConfigs()
                // A dev card replaces the earlier dev card of its type; the list is stored before
                // the merge.
                val devCards = DevCardConfigCache.loadDevCards().toMutableList()
                devCards.removeAll { it.type == devPo.type }
                devCards.add(devPo)
                // A null JSON result is stored as an empty string under dev_key.
                CardPreferences.putString("dev_key", JsonUtils.listToJson(devCards) ?: "")
                val mergedConfigs = DevCardConfigCache.mergeCardConfigs(devCards, cacheCards)
                // With no response model, the persisted versions hold only the type 3 entry, and
                // this merged list replaces the cloud table rows.
                publishResult(CloudCardConfigResult.Success(mergedConfigs), null, false)
            }, { throwable -> debug(TAG, "notifyDataChangeForDev error: $throwable") })
    }

    /**
     * 接受Raw卡片信息，进行缓存更新（应用服务端配置过滤信息）。
     */
    fun publishResult(result: CloudCardConfigResult<List<RawCardConfigPO>>, dataV4: ResponseModelV4?, flag: Boolean) {
        // The cast throws ClassCastException if an active result is not a Success.
        if (result.isActiveState()) {
            val mergedConfig = (result as CloudCardConfigResult.Success<List<RawCardConfigPO>>).data
            debugLazy(TAG) { "notifyDataChange:$mergedConfig change:$flag" }
            // toList takes a copy, so the coroutine writes a snapshot even if the source list
            // changes later.
            val po = mergedConfig.toList()
            CoroutineScopes.getIoScope().launch {
                val versions = arrayListOf<DataVersion>().apply {
                    // The type 3 entry is always added. Type 5 comes from the header's uLang when
                    // present. Types 1, 2 and 4 are added only when version, local data and
                    // traceId are all non-null. Example: dataV4 null gives one entry.
                    add(DataVersion(3, "1006192"))
                    dataV4?.header?.let { header ->
                        header["uLang"]?.let { lang ->
                            add(DataVersion(5, lang))
                        }
                    }
                    val dataVersion = dataV4?.data?.dataVersion
                    val dataLocal = dataV4?.data?.localData
                    val verifyCode = dataV4?.traceId
                    if (dataVersion != null && dataLocal != null && verifyCode != null) {
                        add(DataVersion(1, dataVersion.toString()))
                        add(DataVersion(2, dataLocal))
                        add(DataVersion(4, verifyCode))
                    }
                }
                info(TAG, "persistCloudCardConfigs dataVersions: $versions", false)
                // 先持久化云端卡片配置，再记录云端缓存标识
                runCatching {
                    // The state repository is told whether the new list is non-empty before the
                    // rows are replaced; a failure in either is only logged.
                    CloudCardConfigTableAdapter.cloudCardStateRepository.notifyDataChanged(po.isNotEmpty())
                    CloudCardConfigTableAdapter.cloudCardDao.replaceAll(po, versions)
                }.onFailure { throwable ->
                    CloudCardConfigTableAdapter.logError("deleteAndInsertInTransaction failed: ${throwable.message}")
                }
                debugLazy(TAG) { "persistCloudCardConfigs finished" }
                // This runs even when the write above failed, because runCatching absorbs the
                // error.
                CardPreferences.putInt("cloud_flag", 1)
            }
            // Clears the list stored under key 1, if present, before applyFilters below calls
            // AppLimitUtil.isFilter.
            AppLimitUtil.limitedPackages[1]?.clear()
            // 仅保留需要展示且合法的卡片
            val finalDatas = mergedConfig.applyFilters()
            val cardConfigResult = CloudCardConfigResult.Success<List<RawCardConfigPO>>(finalDatas)
            // Only the persisted path carries the caller's flag; non-active results keep their
            // own.
            cardConfigResult.flag.set(flag)
            resultSubject.onNext(cardConfigResult)
        } else {
            // Non-active results are forwarded unchanged and nothing is persisted.
            resultSubject.onNext(result)
        }
    }

    /**
     * 按应用限制配置过滤卡片，被屏蔽的卡片同步到额外配置。
     */
    private fun List<RawCardConfigPO>.applyFilters(): ArrayList<RawCardConfigPO> {
        // Cards without appLimit, or whose limit passes isFilter, are kept as they are. A failing
        // card survives only if it has a pre-show package that is not hidden, and then it is
        // rewritten by withCardCfgType201. Every other failing card is collected as blocked. Each
        // call may delete extras, so every reload in init repeats the deletions.
        val blockedCards = arrayListOf<RawCardConfigPO>()
        val afterAppFilterCards = ArrayList<RawCardConfigPO>()
        forEach { rawCardConfigPO ->
            //过滤掉有前缀配置&前缀包名未安装 的前缀卡片
            val appLimit = rawCardConfigPO.appLimit
            val filteredPO = if (appLimit != null) {
                // isLimit is true when isFilter returns false for the card's limit.
                val isLimit = !AppLimitUtil.isFilter(appLimit)
                if (isLimit) {
                    if (rawCardConfigPO.hasPreShowPkg()) {
                        if (!blockedPkgObserver.isPackageHidden(rawCardConfigPO.preShowPkgName)) {
                            debugLazy(TAG) { "App is installed&&config: $rawCardConfigPO" }
                            rawCardConfigPO.withCardCfgType201()
                        } else {
                            debugLazy(TAG) { "App is in block list: $rawCardConfigPO" }
                            blockedCards.add(rawCardConfigPO)
                            null
                        }
                    } else {
                        debugLazy(TAG) { "App not installed: $rawCardConfigPO" }
                        blockedCards.add(rawCardConfigPO)
                        null
                    }
                } else {
                    //可继续使用的PO
                    rawCardConfigPO
                }
            } else {
                rawCardConfigPO
            }
            // Null results are skipped, and kept cards stay in input order.
            filteredPO?.run(afterAppFilterCards::add)
        }
        //应用前缀配置黑名单（禁止使用前缀那部分数据）
        if (blockedCards.isNotEmpty()) {
            val extras = HashMap<Int, ArrayList<CardConfigExtraVO>>()
            blockedCards.forEach { raw ->
                val source = SourceCardConfig.typeMap[raw.category]
                // Blocked cards with an unmapped category or a source outside 0 to 4 are left out
                // of the extras update.
                if (source != null && source in 0..4) {
                    extras.putBySource(source, raw)
                }
            }
            extras.forEach { (source, vos) ->
                debug(TAG, "updateExtra:SOURCE:${source},size:${vos.size}")
                // One delete call is made for each source that had blocked cards.
                extrasManager.deleteCardConfigs(source, vos)
            }
        }
        return afterAppFilterCards
    }
}


private fun HashMap<Int, ArrayList<CardConfigExtraVO>>.putBySource(
    type: Int,
    po: RawCardConfigPO
) {
    // getOrPut creates an empty list the first time a source appears, and later cards of that
    // source join the same list.
    val result = this.getOrPut(type, ::arrayListOf)
    result.add(po.rawToCardConfigExtraVO(2))
}
