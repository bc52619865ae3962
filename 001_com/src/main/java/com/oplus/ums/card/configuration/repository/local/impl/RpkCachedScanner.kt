/*
 * Keeps the list of card configs that installed packages declare through content providers, and
 * publishes the filtered list on a replayable subject. A full scan compares a database cache
 * against current provider resolves. It keeps cached configs whose package version and update time
 * are unchanged, parses configs only for packages not yet covered, saves when anything changed and
 * publishes. A package-change event triggers a partial scan that re-parses just the named
 * packages, replaces their stored mappings and splices the result into the last published list.
 * Both paths end in notifyDataChange, which drops configs the device cannot show and hands the
 * dropped ones to the extras source.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.common.track.AtomTracker
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.repository.local.CardConfigRepositoryBase
import com.oplus.ums.card.configuration.repository.local.MetaKeyEntry
import com.oplus.ums.card.configuration.data.LocalRpkCardDao
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

/**
 * Must be built with a context; the constructor subscribes to package changes at once, so partial
 * scans can start as soon as the object exists.
 */
internal class RpkCachedScanner : CardConfigRepositoryBase<RpkLocalCardConfig>, KoinComponent {
    /**
     * Holds only the list last passed through notifyDataChange, i.e. configs that survived
     * filtering; partial scans start from its current value, so a config filtered out earlier
     * stays out until its package is rescanned or a full scan runs.
     */
    internal val configsSubject: BehaviorSubject<List<RpkLocalCardConfig>> = BehaviorSubject.create()
    /**
     * Serializes partial scans so two events cannot both read configsSubject's value, splice and
     * publish over each other; the full scan does not take this lock.
     */
    private val partialScanMutex = Mutex()

    internal val cacheRepository by inject<LocalRpkCardDao>()
    private val hiddenPackageStore by inject<HiddenPackageStore>()
    private val parser by inject<CardConfigParser2>()
    private val extrasManager by inject<CardConfigDataSource>()
    private val authManager by inject<AuthManager>()
    private val context: Context
    /**
     * Resolved lazily because context is only assigned in the constructor body, after property
     * initializers have run.
     */
    private val packageManager by lazy { context.packageManager }
    /**
     * Host OS version, read once on first use; notifyDataChange compares each config's minimum OS
     * version against it.
     */
    private val hostVersionCode by lazy { com.heytap.addon.os.OplusBuild.getOplusOSVERSION() }

    constructor(context: Context) {
        this.context = context
        // Subscribing last keeps context assigned before any event can reach onPackageChanged and
        // use packageManager.
        subscribePackageChangeObservable()
    }

    private fun subscribePackageChangeObservable() {
        val observerRegistry by inject<CardObserverRegistry>()
        // Each event runs a partial scan of the changed package; an error is logged and, as with
        // any Rx onError, ends the subscription, so later events are no longer handled.
        observerRegistry.changeSubject.subscribe({ event ->
            this.onPackageChanged(listOf(event.packageName))
            // The cards of an engine whose package name starts with the changed one are published again.
            CoroutineScopes.getIoScope().launch(block = RpkCachedScannerHandlePackageChangeClosure(this, event.packageName))
        }, { throwable: Throwable ->
            CardLogger.error(TAG, "subscribePackageChangeObservable: $throwable")
        })
    }

    /**
     * Merges the lists into an insertion-ordered set so a package named in several lists is
     * checked once, keeps card packages and returns what authManager.authenticate accepts; for
     * example ["a","b"] and ["b","c"] become a, b, c before filtering.
     */
    private fun filterValidPackages(vararg packageLists: Collection<String>): List<String> {
        val allPackages = LinkedHashSet<String>()
        for (packageList in packageLists) {
            allPackages.addAll(packageList)
        }
        return authManager.authenticate(allPackages.filter { CommonUtils.isCardPackage(it) }, true)
    }

    /**
     * With a null package the query covers every installed package, otherwise only that package's
     * providers; meta data is requested for getMetaKeys, and disabled components are included and
     * later skipped in loadCardConfigs by their enabled flag.
     */
    fun queryResolves(packageName: String?): ArrayList<ResolveInfo> {
        val intent = Intent("garsatia.card.action.RPKCARD_UPDATE")
        if (packageName != null) {
            intent.setPackage(packageName)
        }
        val result = ArrayList<ResolveInfo>()
        // Any failure is logged and yields an empty list, so a scan then sees no resolves instead
        // of failing.
        try {
            val isAndroid13 = VersionUtils2.isAndroid13OrLater()
            val pm: PackageManager = packageManager
            if (isAndroid13) {
                // The same flags are passed on both branches; Android 13 and later take it
                // wrapped in ResolveInfoFlags, earlier releases take the plain int overload.
                val flags = PackageManager.ResolveInfoFlags.of((PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS).toLong())
                val resolves: List<ResolveInfo> = pm.queryIntentContentProviders(intent, flags)
                result.addAll(resolves)
            } else {
                val resolves: List<ResolveInfo> =
                    pm.queryIntentContentProviders(intent, PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS)
                result.addAll(
                    resolves
                )
            }
        } catch (e: Throwable) {
            CardLogger.debug(
                TAG,
                "queryIntentResolvers: " + e
            )
        }
        return result
    }

    /**
     * 增量更新
     * 1.查询缓存
     * 2.查询当前所有RPK
     * 3.并按照匹配和校验缓存中已有状态
     * 4.比较当前RPK状态
     * 5.更新缓存
     * 6.比较新旧，通知卡片管理本身更新
     */
    fun scan() {
        // Called again at the end with the config count and the elapsed milliseconds.
        AtomTracker.trackScanCard(1, 2, 0, 0L)

        val start = System.currentTimeMillis()
        // Runs on the IO scope and returns at once; callers get the result only through
        // configsSubject.
        CoroutineScopes.getIoScope().launch {
            val cachedRpkCardConfigs = cacheRepository.queryCards()
            val queriedRpkCardResolves = queryResolves(null)
            CardLogger.info(
                TAG,
                "scan, cachedRpkCardConfigs.size=" + cachedRpkCardConfigs.size
            )
            CardLogger.info(
                TAG,
                "scan, queriedRpkCardResolves.size=" + queriedRpkCardResolves.size
            )
            // Resolves are grouped per package; a resolve with no provider, activity or resolve
            // package name falls under the empty key.
            val resolvesByPackage = queriedRpkCardResolves.groupBy { getPackageName4(it) }
            // 过滤有效的包
            val allValidHostApks = filterValidPackages(
                cachedRpkCardConfigs.map { it.packageName },
                resolvesByPackage.keys
            )
            // 过滤已有的失效包
            val availableCachedConfigs = cachedRpkCardConfigs.filter {
                // Cached and freshly resolved packages were checked together, so a cached package
                // that now fails the check drops its configs here.
                val available = allValidHostApks.contains(it.packageName)
                if (!available) {
                    CardLogger.info(
                        TAG,
                        "filter cachedConfig for invalid pkg: " + StringMaskUtils.maskEvenChars(it.packageName)
                    )
                }
                available
            }
            val availableResolveInfos = resolvesByPackage.filter { (packageName, _) ->
                val available = allValidHostApks.contains(packageName)
                if (!available) {
                    CardLogger.info(
                        TAG,
                        "filter resolve for invalid pkg: " + StringMaskUtils.maskEvenChars(packageName)
                    )
                }
                available
            }
            // 比对状态
            val cardProxies = mutableMapOf<String, CardProxy>()
            // A set, so an equal config arriving twice is stored once.
            val configList = mutableSetOf<RpkLocalCardConfig>()
            var changed = false
            // A cached config is kept only when the package proxy still reports the same update
            // time, version code and version name; one mismatch drops that config and marks the
            // scan changed.
            availableCachedConfigs.forEach { config ->
                val proxy = CommonUtils.getPackageProxy(config.packageName)
                if (proxy != null
                    && config.packageName == proxy.packageName
                    && config.updateTime == proxy.lastUpdateTime
                    && config.versionCode == proxy.versionCode
                    && config.versionName == proxy.versionName
                ) {
                    configList.add(config)
                    cardProxies[config.packageName] = proxy
                } else {
                    changed = true
                    // 程序变更或者卸载，全部重新安装
                    CardLogger.info(
                        TAG,
                        "scan, package(${StringMaskUtils.maskEvenChars(config.packageName)}) changed or removed"
                    )
                }
            }
            CardLogger.debug(TAG) { "scan, unchanged packages: ${cardProxies.keys}" }
            CardLogger.debug(TAG) { "scan, unchanged configs: ${configList.size}" }
            // 扫描新的
            availableResolveInfos.forEach { (pkg, resolves) ->
                val cardProxy = CommonUtils.getPackageProxy(pkg)
                // Packages already kept from cache are skipped, so their providers are not parsed
                // again; a package whose cached configs were dropped is parsed afresh. Example:
                // cache holds p1 unchanged and p2 with a new version code, resolves exist for p1,
                // p2 and p3; p1 keeps its cached configs, p2 and p3 are parsed, and changed is
                // true.
                if (cardProxy != null && cardProxies[pkg] == null) {
                    configList.addAll(loadCardConfigs(cardProxy, resolves))
                    cardProxies[pkg] = cardProxy

                    changed = true
                } else {
                    CardLogger.debug(TAG) { "scan, skip resolves of $pkg" }
                }
            }
            CardLogger.debug(TAG) { "scan, packages: ${cardProxies.keys}" }
            CardLogger.debug(TAG) { "scan, configs: ${configList.size}" }

            val cardConfigs = configList.toList()
            // The database is written only when a cached config was dropped for a mismatch or a
            // new package was parsed; notifyDataChange runs either way, so rules such as hidden
            // packages are applied again on every scan.
            if (changed) {
                CardLogger.info(TAG, "scan, has updates, save to db.")
                cacheRepository.insertCards(cardConfigs)
            }
            // Measured from before the launch, so it includes time spent waiting for the IO scope.
            val costTime = System.currentTimeMillis() - start
            AtomTracker.trackScanCard(2, 2, cardConfigs.size, costTime)

            notifyDataChange(cardConfigs)
        }
    }

    private fun getPackageName4(resolveInfo: ResolveInfo): String {
        // Falls back from provider to activity to resolve package name and finally to an empty
        // string, so the grouping key is never null.
        return resolveInfo.providerInfo?.packageName ?: resolveInfo.activityInfo?.packageName ?: resolveInfo.resolvePackageName ?: ""
    }

    /**
     * Parses every meta key of every resolve into configs and keeps only those passing the field
     * checks; errors are caught per resolve and per entry, so one bad provider does not stop the
     * others.
     */
    private fun loadCardConfigs(
        cardProxy: CardProxy,
        resolves: List<ResolveInfo>
    ): ArrayList<RpkLocalCardConfig> {
        val configList = ArrayList<RpkLocalCardConfig>()
        val invalidConfigs = mutableListOf<CardConfigExtraVO>()
        for (resolveInfo in resolves) {
            // Every key from getMetaKeys is tagged with type 0, the only type
            // parseCardProviderInfo parses.
            val metaKeyEntries = mutableListOf<MetaKeyEntry>()
            try {
                val bundle = resolveInfo.providerInfo?.metaData
                if (bundle != null) {
                    val pkg = resolveInfo.providerInfo.packageName
                    metaKeyEntries.addAll(getMetaKeys(bundle, pkg).map{MetaKeyEntry(it, 0)})
                }
            } catch (e: Throwable) {
                // If reading keys fails, this resolve contributes no entries and the loop moves to
                // the next one.
                CardLogger.error(
                    TAG,
                    "getMetaKey " + getPackageName4(resolveInfo).trimOrNull() + ", error: " + e
                )
            }
            CardLogger.info(
                TAG,
                "loadLocalRpkCardConfig, metaKeys:" + metaKeyEntries.size
            )
            for (entry in metaKeyEntries) {
                // For type-0 entries this reduces to skipping providers whose enabled flag is not
                // true, including a missing providerInfo.
                if (entry.type == 0
                    && (entry.type != 0 || resolveInfo.providerInfo?.enabled != true)
                ) {
                    CardLogger.info(
                        TAG,
                        "loadLocalRpkCardConfig, provider disabled:" + getPackageName4(resolveInfo)
                    )
                    continue
                }
                var cardConfig: RpkLocalCardConfig? = null
                try {
                    cardConfig = parseCardProviderInfo(
                        cardProxy,
                        entry,
                        resolveInfo
                    )
                } catch (e: Throwable) {
                    CardLogger.info(
                        TAG,
                        "loadCardProviders, parse failed: $e"
                    )
                }
                // A null result comes from a non-zero entry type or a caught parse error and is
                // dropped without being reported as invalid.
                if (cardConfig != null) {
                    // All checks run even after one fails, so every missing field is logged; a
                    // type of -1 counts as unconfigured.
                    var valid = true
                    val typeInvalid = cardConfig.type == -1
                    if (typeInvalid) {
                        CardLogger.warn(
                            "Scanner",
                            "checkRpkLocalCardConfigValidity: invalid because of the type is not configured."
                        )
                        valid = false
                    }
                    if (cardConfig.name.isEmpty()) {
                        CardLogger.warn(
                            "Scanner",
                            "checkRpkLocalCardConfigValidity: invalid because of the name is not configured."
                        )
                        valid = false
                    }
                    if (cardConfig.packageName.isEmpty()) {
                        CardLogger.warn(
                            "Scanner",
                            "checkRpkLocalCardConfigValidity: invalid because of the packageName is parsed failed."
                        )
                        valid = false
                    }
                    if (cardConfig.componentName.isEmpty()) {
                        CardLogger.warn(
                            "Scanner",
                            "checkRpkLocalCardConfigValidity: invalid because of the componentName is parsed failed."
                        )
                        valid = false
                    }
                    if (cardConfig.path.isEmpty()) {
                        CardLogger.warn(
                            "Scanner",
                            "checkRpkLocalCardConfigValidity: invalid because of the path is parsed failed."
                        )
                        valid = false
                    }
                    CardLogger.debug("Scanner") {
                        "checkRpkLocalCardConfigValidity: $cardConfig, valid=$valid"
                    }
                    if (valid) {
                        CardLogger.info(
                            TAG,
                            "loadCardProviders, parse success:$cardConfig"
                        )
                        configList.add(cardConfig)
                    } else {
                        // 2: the card provider could not be parsed into a valid config
                        invalidConfigs.add(
                            CardConfigExtraVO(
                                cardConfig.type, cardConfig.packageName,
                                2
                            )
                        )
                    }
                }
            }
        }
        // A type is passed on as invalid only if no resolve in this call produced a valid config
        // of the same type; for example, type 7 failing on one provider but valid on another is
        // not passed on.
        invalidConfigs.removeAll { extra -> configList.any { it.type == extra.type } }
        // 1: configs reported by the scanner
        extrasManager.deleteCardConfigs(1, invalidConfigs)
        return configList
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseCardProviderInfo(
        cardProxy: CardProxy,
        entry: MetaKeyEntry,
        rInfo: ResolveInfo
    ): RpkLocalCardConfig? {
        // Only type-0 entries are parsed; others yield null.
        if (entry.type != 0) {
            return null
        }
        // The provider class name, its info and the meta key go to the parser together with the
        // package manager; IO and XML errors can propagate to the caller's catch.
        return parser.applyRpkCardProviderInfo(
            cardProxy,
            rInfo.providerInfo.name,
            rInfo.providerInfo,
            entry.key,
            packageManager
        )
    }

    /**
     * 根据meta拿对应的arrayKey
     * arrayKey 指向的string-array存放meta-data的key
     *
     * @param meta bundle meta
     * @return ArrayList arrayKeyNames
     */
    private fun getMetaKeys(meta: Bundle, packageName: String): ArrayList<String> {
        val entries = ArrayList<String>()
        // Bundle.getInt returns 0 for an absent key, so a provider without this entry falls to the
        // single default key.
        val arrayId = meta.getInt("garsatia.card.provider.array")
        if (arrayId > 0) {
            try {
                // The array lives in the declaring package's own resources, so it is loaded
                // through that package's Resources; on failure the list stays empty and the
                // provider yields no configs.
                val metaEntries = packageManager.getResourcesForApplication(packageName).getStringArray(arrayId)
                entries.addAll(metaEntries.filter{ !it.isNullOrBlank() })
            } catch (e: Throwable) {
                CardLogger.warn(
                    TAG,
                    "getMetaKeyInner " + packageName.trimOrNull() + " error: " + e
                )
            }
        } else {
            entries.add("garsatia.card.provider")
        }
        return entries
    }


    /**
     * Only the subscription calls this, always with a one-package list.
     */
    private fun onPackageChanged(packages: List<String>) {
        scan(packages)
    }

    /**
     * Each given package ends in one of three states: not accepted by filterValidPackages gives an
     * empty mapping, with a proxy gives its freshly parsed configs, without a proxy gives no
     * mapping at all.
     */
    fun scan(packages: List<String>) {
        CoroutineScopes.getIoScope().launch { partialScanMutex.withLock {
            CardLogger.debug(TAG) { "scan, packages=$packages" }
            val availablePackages = filterValidPackages(packages)
            CardLogger.debug(TAG) { "scan, availablePackages=$availablePackages" }
            val configs = configsSubject.value?.toMutableList() ?: mutableListOf()
            // Maps package names to their new config lists, in the order of packages.
            val cardProxies = LinkedHashMap<String, MutableList<RpkLocalCardConfig>>()
            for (pkg in packages) {
                val available = availablePackages.contains(pkg)
                if (!available) {
                    // An empty list is recorded so the package still reaches replaceMappings, with
                    // no configs.
                    cardProxies[pkg] = ArrayList()
                    CardLogger.info(
                        TAG,
                        "scan, not available host app: " + StringMaskUtils.maskEvenChars(pkg)
                    )
                    continue
                }
                val cardProxy = CommonUtils.getPackageProxy(pkg)
                if (cardProxy != null) {
                    val resolves = queryResolves(pkg)
                    var cfgList: List<RpkLocalCardConfig> = loadCardConfigs(cardProxy, resolves)
                    if (cfgList.isEmpty()) {
                        CardLogger.info(
                            TAG,
                            "scan(" + StringMaskUtils.maskEvenChars(pkg) + "): empty CardConfigs"
                        )
                        cfgList = listOf()
                    }
                    CardLogger.debug(TAG) { "scan($pkg), configs.size=${cfgList.size}" }
                    cardProxies.getOrPut(pkg) { ArrayList() }.addAll(cfgList)
                    continue
                }
                CardLogger.info(
                    TAG,
                    "scan, getPackageInfo failed: " + StringMaskUtils.maskEvenChars(pkg)
                )
            }
            CardLogger.debug(TAG) { "scan, replace cached mappings" }
            cacheRepository.replaceMappings(cardProxies)
            // warning: 使用removeIf能滤重，旧的屏蔽到新的
            configs.removeIf { u: RpkLocalCardConfig ->
                packages.contains(
                    u.packageName
                )
            }
            // With the removal above, every old config of a scanned package is replaced, and a
            // package without a proxy ends with none. Example: published list holds a1, b1 and x1,
            // packages are a and b, a fails validation and b parses to b2 and b3; the result is
            // x1, b2, b3.
            configs.addAll(cardProxies.values.flatten())
            CardLogger.debug(TAG) { "scan, configs.size=${configs.size}" }
            notifyDataChange(configs)
        } }
    }

    /**
     * Each config is checked against a fixed sequence of rules and the first failing rule sets its
     * reason code, so a config both below the OS version and confidential is reported only with
     * 17. Survivors are published; filtered configs go to the extras source unless another config
     * of the same type survived.
     */
    internal fun notifyDataChange(cardConfigList: List<RpkLocalCardConfig>) {
        CardLogger.debug(TAG) { "notifyDataChange: cardConfigList.size=${cardConfigList.size}" }
        val invalidConfigs = mutableListOf<CardConfigExtraVO>()
        val validConfigs = cardConfigList.filter {
            var filterReason = 0
            val minColorOSVer = it.minColorOSVer
            val packageName = it.packageName
            // A minimum of 0 or less means no OS requirement.
            if (minColorOSVer > 0 && hostVersionCode < it.minColorOSVer) {
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} needs os version ${it.minColorOSVer}" }
                // 17: host os version too low
                filterReason = 17
            } else if (it.confidential && FeatureOption.hideConfidentialCard) {
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} is confidential" }
                // 19: confidential card
                filterReason = 19
            } else if (hiddenPackageStore.isAnyPackageHidden(buildList {
                    // The card's own package and each package in its semicolon-separated
                    // dependency string are checked; for example "a;b" yields the card package, a
                    // and b.
                    add(packageName)
                    val dependentPackages = it.dependentPackage
                    if (!dependentPackages.isNullOrEmpty()) {
                        addAll(dependentPackages.split(';'))
                    }
                })
            ) {
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} has hidden package" }
                // 1: package hidden
                filterReason = 1
            } else if (!CommonUtils.isCardPackage(packageName)) {
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} host app unavailable" }
                // 13: host app unavailable
                filterReason = 13
            } else if (!DependentPackageChecker.hasDependentPackage(
                    context,
                    it.dependentPackage
                )
            ) {
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} dependent package missing" }
                // 4: dependent package missing
                filterReason = 4
            } else if ((QuickAppUtils.versionProvider?.getInstantEngineVersion(context) ?: -1)
                < it.instantMinEngineVer
            ) {
                // The engine version counts as -1 when no version provider is set, so then any
                // config whose minimum engine version is 0 or more is filtered.
                CardLogger.debug(TAG) { "notifyDataChange: ${it.type} needs engine ${it.instantMinEngineVer}" }
                // 16: instant app engine too old
                filterReason = 16
            }
            val valid = filterReason == 0
            if (!valid) {
                CardLogger.info(
                    TAG,
                    "notifyDataChange: filter config(" + it.type + ") for " + filterReason
                )
                invalidConfigs.add(CardConfigExtraVO(it.type, packageName, filterReason))
            }
            valid
        }
        CardLogger.debug(TAG) { "notifyDataChange: invalidConfigs.size=${invalidConfigs.size}" }
        // Same rule as in loadCardConfigs: a type with any surviving config is not passed on.
        invalidConfigs.removeAll { extra -> validConfigs.any { it.type == extra.type } }
        extrasManager.deleteCardConfigs(1, invalidConfigs)
        CardLogger.debug(TAG) { "notifyDataChange: validConfigs.size=${validConfigs.size}" }
        // The subject keeps this list as its value, so a later partial scan builds on it and new
        // subscribers receive it at once.
        configsSubject.onNext(validConfigs)
    }

    companion object {
        private const val TAG = "RpkCachedScanner"
    }
}
