/*
 * Keeps the list of operation widget configs that can actually be used on this device and
 * publishes it to observers. Configs come either from the cloud through updateCloudConfigs or, at
 * start, from the stored load in initRepository, and both land in cloudConfigs. refreshConfigs
 * then matches them against the installed widget providers, fills in titles, previews and sizes,
 * keeps one config per type, and appends the ROM-match records (cardCfgType 201). The result is
 * stored in availableConfigs and, when it changed and a notify is asked for, is emitted on
 * configChangeSubject. Provider-list changes and the stored load run refreshConfigs on
 * threadHolder.dispatcher, while a cloud update runs it on the caller's thread.
 */
package com.oplus.ums.card.configuration.widget.repository

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import com.oplus.ums.card.common.CollectionUtils
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.common.track.CardConfigMonitor
import com.oplus.ums.card.configuration.CardConfigObserver
import com.oplus.ums.card.configuration.WidgetListProvider
import com.oplus.ums.card.configuration.data.convert.groupAndSelectMin
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDao
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO
import com.oplus.ums.card.configuration.widget.data.OperationWidgetProviderConfigInfo
import com.oplus.ums.card.configuration.widget.utils.WidgetUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 增量启用卡片仓库
 */
internal class OperationWidgetConfigRepository : WidgetCardRepository, CardConfigObserver,
    KoinComponent {
    private val context by inject<Context>()
    private val executorHolder by inject<CardExecutorHolder>()
    private val threadHolder by inject<CardThreadHolder>()
    private val widgetListProvider by inject<WidgetListProvider>()
    /**
     * Written by updateCloudConfigs each time the cloud list changes. initRepository hands this
     * repository to WidgetConfigLoader.
     */
    internal val configDao by inject<OperationWidgetConfigDao>()

    //当前账号运营的配置
    internal val cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO> = CopyOnWriteArrayList()

    //筛选出来的签约在架的配置
    private val availableConfigs: CopyOnWriteArrayList<RawCardConfigPO> = CopyOnWriteArrayList()

    //记录签约在架配置信息，用来判断云端配置和修改默认配置信息时哪些会生效，哪些不生效
    internal val providerConfigInfoCache = ArrayList<OperationWidgetProviderConfigInfo>()

    /**
     * A PublishSubject does not replay, so a subscriber only sees lists emitted after it
     * subscribes. Each emission is a full list of available configs.
     */
    override val configChangeSubject: PublishSubject<List<RawCardConfigPO>> =
        PublishSubject.create()

    /**
     * Guards initRepository so the two subscriptions are set up once, even if it is called again
     * or from several threads.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Set as soon as a cloud list arrives. From then on the stored load no longer adds its entries
     * to cloudConfigs, so older stored configs cannot be mixed into a newer cloud list.
     */
    private val cloudReceived: AtomicBoolean = AtomicBoolean(false)

    /**
     * Becomes true once configChangeSubject has emitted from a notifying refresh or from the first
     * stored load. It is a plain var, written only from the callbacks and refreshes shown here.
     */
    private var answered = false

    override fun initRepository() {
        // Only the first caller sees false and flips it to true. Every later call skips the whole
        // block.
        if (initialized.compareAndSet(false, true)) {
            CardLogger.debug(TAG, "initOperationWidgetConfigRepository")
            // 订阅卡片Provider节点列表变化
            widgetListProvider.widgetUpdateSubject
                .subscribeOn(executorHolder.executor)
                .observeOn(threadHolder.dispatcher)
                .subscribe(
                    { refreshConfigs(true) },
                    { CardLogger.debug(TAG, "widget update error: ${it.message}") }
                )

            // 加载已保存的运营配置
            Observable.fromCallable(WidgetConfigLoader(this))
                .subscribeOn(executorHolder.executor)
                .observeOn(threadHolder.dispatcher)
                .subscribe(
                    {
                        // The stored configs are the operation configs until the cloud sends new ones.
                        @Suppress("UNCHECKED_CAST")
                        if (!cloudReceived.get()) {
                            // addAllAbsent skips entries already equal to one in the list. This
                            // keeps a repeated load from adding duplicates.
                            cloudConfigs.addAllAbsent(it as List<OperationWidgetConfigPO>)
                        }
                        // If this refresh changes availableConfigs, it emits itself and sets
                        // answered, so the block below does not emit a second time.
                        refreshConfigs(true)
                        // The card config repository waits for each source's first answer: a
                        // first load that changes nothing answers with the configs as they are.
                        if (!answered) {
                            answered = true
                            configChangeSubject.onNext(availableConfigs.toList())
                        }
                    },
                    { CardLogger.debug(TAG, "load operation widget config error: ${it.message}") }
                )
        }
    }

    /**
     * 更新云端配置
     */
    override fun updateCloudConfigs(data: List<RawCardConfigPO>): List<RawCardConfigPO> {
        // Set before anything is compared, so a stored load that finishes later will not append
        // its entries.
        cloudReceived.set(true)
        // Copies every field of each raw PO into an OperationWidgetConfigPO, which is the form
        // that cloudConfigs holds and that gets saved.
        val configs = data.map { po ->
            OperationWidgetConfigPO(
                groupId = po.groupId,
                groupTitle = po.groupTitle,
                groupIcon = po.groupIcon,
                groupOrder = po.groupOrder,
                type = po.type,
                name = po.name,
                desc = po.desc,
                preview = po.preview,
                previewSw480 = po.previewSw480,
                size = po.size,
                orderInGroup = po.orderInGroup,
                packageName = po.packageName,
                componentName = po.componentName,
                category = po.category,
                resizable = po.resizable,
                operatingIcon = po.operatingIcon,
                displayArea = po.displayArea,
                minWidth = po.minWidth,
                minHeight = po.minHeight,
                loadingIcon = po.loadingIcon,
                loadingBgIcon = po.loadingBgIcon,
                reservedFlag = po.reservedFlag,
                defaultSubscribed = po.defaultSubscribed,
                protocol = po.protocol,
                serviceId = po.serviceId,
                skeletonPicPath = po.skeletonPicPath,
                skeletonDarkPicPath = po.skeletonDarkPicPath,
                loadFailPicPath = po.loadFailPicPath,
                loadFailDp = po.loadFailDp,
                showTitle = po.showTitle,
                extras = po.extras,
                cardCfgType = po.cardCfgType,
                preShowPkgName = po.preShowPkgName,
                preShowPkgMinVersion = po.preShowPkgMinVersion,
                priority = po.priority,
                cardMaintain = po.cardMaintain
            )
        }
        CardLogger.debug(
            TAG
        ) { "updateCloudOperationWidgetCardConfig: cloudConfigs = $cloudConfigs" }
        // An unchanged cloud list skips the refresh and the save. The caller still receives the
        // current available list.
        if (!CollectionUtils.isSameElements(configs, cloudConfigs)) {
            CardLogger.infoChunked(
                TAG,
                "updateCloudOperationWidgetCardConfig: size = ${configs.size}, type = ${configs.map { it.type }}",
                false
            )
            cloudConfigs.clear()
            cloudConfigs.addAll(configs)
            // Passes false, so nothing is emitted here. The caller gets the result through the
            // return value instead.
            refreshConfigs(false)
            // Saving runs on the IO scope after the in-memory swap. A copy of the current list is
            // handed over, so a later update cannot change what this save writes.
            val savedConfigs = CopyOnWriteArrayList(configs)
            // Saving is fire-and-forget, so a save that fails does not undo the in-memory list.
            CoroutineScopes.getIoScope().launch {
                configDao.replaceOperationWidgetConfigs(savedConfigs)
            }
        }
        // Returns a copy, so later refreshes do not change what the caller holds.
        return availableConfigs.toList()
    }

    /**
     * 筛选签约在架的卡片
     */
    internal fun refreshConfigs(isNotify: Boolean) {
        // Takes a snapshot, so a cloud update that runs at the same time cannot change the list
        // while it is being filtered.
        val configs = cloudConfigs.toList() //云端运营的配置
        val widgetList = widgetListProvider.widgetProviders
        CardLogger.debug(TAG) {
            "updateCloudOperationWidgetCardConfig widgetList: $widgetList, configs: $configs"
        }
        // 分离ROM匹配类型的卡片记录，其余的按原流程处理
        val (aospRomList, matchConfigList) = configs.partition { it.cardCfgType == 201 }
        // Records that already have type 201 skip provider matching. They become candidates for
        // the end of the list, and uninstalled preShow records are added to this same list below.
        val aOSPromListGroup: MutableList<OperationWidgetConfigPO> = aospRomList.toMutableList()

        // Providers are keyed as "package:class". If two providers share a key, associateBy keeps
        // the last one.
        val widgetListMap: Map<String, AppWidgetProviderInfo> = widgetList.associateBy { info ->
            "${info.provider.packageName}:${info.provider.className}"
        }

        val validConfigList = mutableListOf<OperationWidgetConfigPO>()
        val providerConfigInfoList = mutableListOf<OperationWidgetProviderConfigInfo>()

        //允许被桌面抽屉列表绑定并正常使用的卡片
        matchConfigList.forEach { value ->
            val key = "${value.packageName}:${value.componentName}"
            // A config matches when "packageName:componentName" equals a provider key. Only
            // providers whose configure is null are kept; the others are logged and dropped.
            widgetListMap[key]?.let { it ->
                //忽略不支持configure的卡片
                if (it.configure == null) {
                    val context = context
                    val widgetTitle = WidgetUtils.getWidgetNameRes(
                        context,
                        value.name,
                        it
                    )
                    val groupTitle =
                        value.groupTitle.ifBlank { WidgetUtils.defaultTitle(it) }
                    val preview = WidgetUtils.resolveIcon(value.preview, it)
                    val previewSw480 = WidgetUtils.resolveIcon(value.previewSw480, it)
                    // Fills in the title, the previews and the minimum size from the matched
                    // provider.
                    var validConfig = value.copy(
                        groupTitle = groupTitle,
                        name = widgetTitle,
                        preview = preview,
                        previewSw480 = previewSw480,
                        minWidth = it.minWidth,
                        minHeight = it.minHeight
                    )
                    // Recomputes cardCfgType. It is 101 when preShowPkgName is blank, 102 when
                    // matchesVersionRule accepts preShowPkgName with preShowPkgMinVersion, and 103
                    // otherwise. For example, a blank preShowPkgName with a stored 102 becomes
                    // 101.
                    val toDefaultCfgType = when{
                        validConfig.preShowPkgName.isNotBlank()->{
                            val value = AppLimitUtil.matchesVersionRule(
                                validConfig.preShowPkgName,
                                listOf(validConfig.preShowPkgMinVersion)
                            )
                            if(value) 102 else 103
                        }
                        else -> 101
                    }
                    if(validConfig.cardCfgType != toDefaultCfgType){
                        validConfig = validConfig.copy(cardCfgType = toDefaultCfgType)
                    }
                    validConfigList.add(validConfig)
                    // Records the type and provider pair for each kept config. These pairs feed
                    // providerConfigInfoCache.
                    providerConfigInfoList.add(
                        OperationWidgetProviderConfigInfo(
                            value.type,
                            it
                        )
                    )
                } else {
                    CardLogger.infoChunked(
                        TAG,
                        "not support configure widget, ignore it. type:${value.type}," +
                                " advanceId:${it.autoAdvanceViewId}",
                        false
                    )
                }
            } ?: kotlin.run {
                // No provider matched. The record is kept as a ROM record, forced to cardCfgType
                // 201, only when preShowPkgName is set and that app is not installed; otherwise it
                // is dropped.
                val packageName = value.preShowPkgName
                if (packageName.isNotBlank() && !CommonUtils.isAppInstalled(Injector.context, packageName)) {
                    //未安装的离线包应用适配ROM下使用
                    if (value.cardCfgType != 201) {
                        val copy = value.copy(
                            cardCfgType = 201
                        )
                        aOSPromListGroup.add(copy)
                    } else {
                        aOSPromListGroup.add(value)
                    }
                }
            }
        }
        CardLogger.debug(TAG) { "aOSPromListGroup：$aOSPromListGroup" }
        // 对不同的渠道进行归并并筛选出最小的
        val groupedList = validConfigList.groupAndSelectMin(
            groupSelector = {
                it.type
            },
            sortedSelector = {
                it.cardCfgType
            },
            onConflictSelector = null)
        //清理所有渠道中的非共有数据
        val filterTypes: Set<Int> = groupedList.map { it.type }.toSet()
        // Drops ROM records whose type already has a provider-matched config. For example, if type
        // 7 is in groupedList, every ROM record with type 7 is removed.
        val validAOSPromListGroup = aOSPromListGroup
            .filter { filterTypes.contains(it.type).not() }
        // In the final order, the grouped provider-matched configs come first and the remaining
        // ROM records follow.
        val filterList = groupedList.toMutableList()
        filterList.addAll(validAOSPromListGroup)
        CardLogger.infoChunked(
            TAG,
            "availableOperationWidgetConfig updated, size = ${filterList.size}, type = ${filterList.map {"${it.type}_${it.cardCfgType}"}}",
            false
        )
        //更新能够生效的配置信息缓存集合
        if (!CollectionUtils.isSameElements(providerConfigInfoList, providerConfigInfoCache)) {
            CardLogger.debug(TAG, "operationWidgetProviderConfigInfoCache changed")
            // The cache is replaced only when its contents differ from this pass.
            providerConfigInfoCache.clear()
            providerConfigInfoCache.addAll(providerConfigInfoList)
        }
        val validConfigs = filterList.map { config ->
            config.asRawPO()
        }
        // When the list is unchanged, nothing is tracked, nothing is stored and nothing is
        // emitted.
        if (!CollectionUtils.isSameElements(availableConfigs, validConfigs)) {
            CardLogger.debug(TAG, "availableOperationWidgetConfig changed")
            // 卡片配置生效日志上传
            CardConfigMonitor.track(
                10,
                "update, validConfigList: ${validConfigs.size}"
            )
            availableConfigs.clear()
            availableConfigs.addAll(validConfigs)
            // Emits only when asked. updateCloudConfigs passes false, while provider changes and
            // the stored load pass true.
            if (isNotify) {
                answered = true
                configChangeSubject.onNext(validConfigs)
            }
        }
    }

    companion object {
        private const val TAG: String = "OperationWidgetConfigRepository"
    }
}
