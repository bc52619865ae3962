package com.oplus.garsatia.ums.cardservice.repository

import settings.ui.AISettingFragment
import android.os.Looper
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.statistics.PublishConfigurationTrackUtil
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheListLogLambda
import com.oplus.garsatia.ums.cardservice.valueobject.model.toDecisionCardConfig
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.MiniAppFeatureUtil
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.CardConfigChecks
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.card.configuration.repository.local.CardCreatorFunction
import com.oplus.ums.card.configuration.repository.local.ResultLogger
import com.oplus.ums.card.configuration.repository.local.impl.AppLimitUtil
import com.oplus.ums.card.configuration.repository.local.proxy.CardEstablishLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.IgnoredPackageLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.StringInfoLogSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.UriLogSupplier
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.entry.AldeVikEntity
import com.dorsaza.aisetting.CustomCOUIJumpPreference
import com.dorsaza.aisetting.bean.SettingsInfo
import java.util.HashMap

/**
 * Task callable picked by kind. Kinds 0, 1 and 4 return a computed value, and the others return
 * Unit.
 */
class RepositoryTaskFunction(
    private val target: Any?,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val repository = target as CardCreatorRepository
                val result = p1 as CardConfigResult2
                // Only an active result (SuccessResult) or an inactive one (CachedResult) gives
                // configs; any other state ends as an empty list.
                val initObservable = when {
                    CardConfigChecks.isActiveState(result) -> {
                        (result as CardConfigResult2.SuccessResult).configs
                    }

                    CardConfigChecks.isInactiveState(result) -> {
                        (result as CardConfigResult2.CachedResult).configs
                    }

                    else -> null
                }?.distinctBy {
                    // Keeps the first config for each type, so a later config with a repeated type
                    // is dropped and never registered.
                    it.type
                }?.let { configs ->
                    DebugLog.logLazy("CardCreatorRepository", ConfigListLogSupplier(0, configs, result))
                    // The tag carries the count, so 3 configs give "101(3)".
                    PublishConfigurationTrackUtil.setCardCreatorData(
                            "101(${configs.size})",
                            System.currentTimeMillis()
                    )
                    // Registering, logging and the scanner signal happen under the repository
                    // lock, so another caller holding the same lock never sees a half-registered
                    // set.
                    synchronized(repository) {
                        configs.forEach {
                            repository.domainRepository.value.registerConfig(
                                it.type, it.toDecisionCardConfig()
                            )
                        }
                        repository.logCardConfigsChange()

                        // notifyListChange when data had prepared
                        if ("201" == result.source) {
                            repository.scannerStateObservable.value.onNext(true)
                            DebugLog.log(
                                "CardCreatorRepository",
                                "scanned_notify_notifyListChange when data had prepared"
                            )
                        }
                        // Returns a copy, so callers can change it without affecting configs.
                        configs.toMutableList()
                    }
                } ?: emptyList()
                return initObservable
            }

            1 -> {
                return CardConfigRepository.loadCardConfigList(target as CardConfigRepository, p1 as Int?)
            }

            2 -> {
                val proxy = target as QuickAppCardProviderProxy
                val it = p1 as String?
                CardLogger.info("QuickAppCardProviderProxy", "subscribeRegionChange, region:" + it, false)
            }

            3 -> {
                val proxy = target as StaticCardProviderProxy
                val event = p1 as PackageChangeEvent?
                CardLogger.debugLazy("StaticCardProviderProxy", CardEstablishLogSupplier(0, event, proxy))
                // A null event throws here. The lazy log above runs before this check.
                event!!

                // refresh the mini launcher support flag when the secondary home package changes
                if (event.packageName == "com.oplus.secondaryhome") {
                    // Reads the lazy context first so that it is initialised before the metadata
                    // lookup.
                    MiniAppFeatureUtil.contextLazy.value
                    MiniAppFeatureUtil.isMiniLauncherSupported =
                        CommonUtils.getBooleanMetaData("com.oplus.secondaryhome", "oplus_mini_launcher_support", false)
                }
                // Types 1 and 2 are added and updated. Types 3 and 4 both refresh the packages
                // related to the changed one, and other types are ignored.
                when (event.type) {
                    1 -> {
                        proxy.onPackageAdded(event.packageName, false)
                    }

                    2 -> {
                        proxy.onPackageUpdated(event.packageName)
                    }

                    3 -> {
                        val packageName = event.packageName
                        val list = proxy.rawCards.toList()
                        val relevantConfigs =
                            list.filter { it.packageName == packageName || packageName == it.preShowPkgName }
                        CardLogger.debugLazy("StaticCardProviderProxy", CacheListLogLambda(relevantConfigs, 2))
                        val isAppLimited = AppLimitUtil.isAppLimited(1, packageName)
                        CardLogger.debugLazy("StaticCardProviderProxy", UriLogSupplier(isAppLimited))
                        // A package with no relevant cards that is not app-limited is only logged;
                        // otherwise it is refreshed.
                        if (relevantConfigs.isEmpty() && !isAppLimited) {
                            CardLogger.debugLazy("StaticCardProviderProxy", IgnoredPackageLogSupplier(packageName, 0))
                        } else {
                            // The changed package is always in the refresh list, even when only
                            // pre-show cards point at it. For example, cards of A with
                            // preShowPkgName B, when B changes, give [A, B].
                            val packages = relevantConfigs.map { it.packageName }.distinct().toMutableList()
                            if (!packages.contains(packageName)) {
                                packages.add(packageName)
                            }
                            proxy.packageRefresher().refreshPackages(packages)
                        }
                    }

                    4 -> {
                        val packageName = event.packageName
                        val list = proxy.rawCards.toList()
                        val relevantConfigs =
                            list.filter { it.packageName == packageName || packageName == it.preShowPkgName }
                        CardLogger.debugLazy("StaticCardProviderProxy", ResultLogger(relevantConfigs, 1))
                        val isAppLimited = AppLimitUtil.isAppLimited(1, packageName)
                        CardLogger.debugLazy("StaticCardProviderProxy", StringInfoLogSupplier(isAppLimited, 0))
                        if (relevantConfigs.isEmpty() && !isAppLimited) {
                            CardLogger.debugLazy("StaticCardProviderProxy", CardCreatorFunction(packageName, 2))
                        } else {
                            val packages = relevantConfigs.map { it.packageName }.distinct().toMutableList()
                            if (!packages.contains(packageName)) {
                                packages.add(packageName)
                            }
                            proxy.packageRefresher().refreshPackages(packages)
                        }
                    }
                }
            }

            4 -> {
                return DecisionProvider.matchAldeVik(target as List<*>, p1 as AldeVikEntity)
            }

            else -> {
                val fragment = target as AISettingFragment
                val list = p1 as HashMap<String, List<SettingsInfo>>
                // Any failure while rebuilding the screen is caught and handled below by falling
                // back to local settings.
                val loadResult = runCatching {
                    // Keys "1", "2", "3" and "000" pick the lists for the four sections. A missing
                    // key gives null.
                    val superBreenoList: List<SettingsInfo>? = list["1"]
                    val moreAiList: List<SettingsInfo>? = list["2"]
                    val otherList: List<SettingsInfo>? = list["3"]
                    val recommendList: List<SettingsInfo>? = list["000"]

                    // superBreeno
                    if (superBreenoList != null) {
                        fragment.gridPreference?.let { gridPreference ->
                            gridPreference.updateCardList(superBreenoList, fragment.gridLayoutMode)
                        }
                    }

                    // ai
                    val moreAiSize = fragment.moreAiCategory?.preferenceCount ?: 0
                    // Extra preferences are removed from the end down, so the lower indices stay
                    // valid. For example, 5 present and 3 new gives removal of 4 and then 3.
                    if (moreAiSize > (moreAiList?.size ?: 0)) {
                        // With a null list, every preference from the last down to 0 is removed.
                        for (i in moreAiSize - 1 downTo (moreAiList?.size ?: 0)) {
                            fragment.moreAiCategory?.let {
                                it.removePreference(it.getPreference(i))
                            }
                        }
                    }
                    moreAiList?.forEachIndexed { index, setting ->
                        val context = fragment.context
                            ?.createPackageContext(setting.packageName, 0)
                        val tag = setting.id.toString()
                        // moreAiSize is the count before removals, so an index below it reuses the
                        // existing preference. A preference that is not a CustomCOUIJumpPreference
                        // is skipped, not replaced.
                        if (index in 0..moreAiSize - 1) {
                            fragment.moreAiCategory?.getPreference(index)
                                ?.let { it as? CustomCOUIJumpPreference }
                                ?.let { preference: CustomCOUIJumpPreference ->
                                    fragment.bindPreference(preference, setting, context, tag, true, index)
                                }
                        } else {
                            // Indices beyond the old count get new preferences appended in list
                            // order.
                            val preference = fragment.createNewPreference(setting, context, tag, true, index)
                            fragment.moreAiCategory?.addPreference(preference)
                        }
                    }

                    // other
                    val otherSize = fragment.otherBaseCategory?.preferenceCount ?: 0
                    // Same trimming rule as the ai section, applied to the other category.
                    if (otherSize > (otherList?.size ?: 0)) {
                        for (i in otherSize - 1 downTo (otherList?.size ?: 0)) {
                            fragment.otherBaseCategory?.let {
                                it.removePreference(it.getPreference(i))
                            }
                        }
                    }
                    otherList?.forEachIndexed { index, setting ->
                        val context = fragment.context
                            ?.createPackageContext(setting.packageName, 0)
                        val tag = setting.id.toString()
                        // Reused entries are bound with false where the ai section passes true.
                        if (index in 0..otherSize - 1) {
                            fragment.otherBaseCategory?.getPreference(index)
                                ?.let { it as? CustomCOUIJumpPreference }
                                ?.let { preference: CustomCOUIJumpPreference ->
                                    fragment.bindPreference(preference, setting, context, tag, false, index)
                                }
                        } else {
                            val preference = fragment.createNewPreference(setting, context, tag, false, index)
                            fragment.otherBaseCategory?.addPreference(preference)
                        }
                    }

                    // recommend
                    fragment.bindRecommendedCards(recommendList)

                    fragment.headerPreference?.isVisible = true
                    // A section is shown only when its list is non-null and non-empty. The header
                    // is always shown after a successful rebuild.
                    fragment.superBreenoCategory?.isVisible = !superBreenoList.isNullOrEmpty()
                    fragment.moreAiCategory?.isVisible = !moreAiList.isNullOrEmpty()
                    fragment.otherBaseCategory?.isVisible = !otherList.isNullOrEmpty()
                }

                loadResult.onFailure {
                    // Both dynamic categories are cleared before the local fallback data is
                    // published.
                    fragment.moreAiCategory?.removeAll()
                    fragment.otherBaseCategory?.removeAll()
                    val viewModel = fragment.viewModel
                    val errorData: HashMap<String, List<SettingsInfo>> = viewModel.repo.getLocalSettings()
                    // On the main thread the value is set directly; from any other thread it must
                    // be posted, because LiveData setValue is main-thread only.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        viewModel.uiData.value = errorData
                    } else {
                        viewModel.uiData.postValue(errorData)
                    }
                    LogUtils2.info("AISettingFgViewModel", "errorLocalDataLoad")
                    LogUtils2.logger.error("AISettingFragment", "uiDataHashMap.observe : $it.toString()")
                }
            }
        }
        return Unit
    }
}
