/*
 * Finds the app card configurations that installed packages declare in provider and service
 * meta-data, stores them through the injected DAO and publishes the accepted ones through
 * configSubject. scan2 runs a full scan: it compares the stored configs with a fresh
 * PackageManager query and reparses only packages that are new or whose version or update time
 * changed. scanPackages rescans a given list of packages under scanMutex and is triggered by
 * package change events subscribed in init. Both paths go queryResolves, then parseResolveInfos
 * (which calls getMetaKeys and parseConfig), then notifyDataChange. notifyDataChange drops configs
 * that fail runtime checks, reports the dropped card types with a reason code to extrasManager,
 * and emits the rest. scanPackages builds on the list that configSubject last emitted, so its
 * result depends on an earlier emit.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.Xml
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.MiniAppFeatureUtil
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.common.proxy.UserHandleProxy
import com.oplus.ums.card.common.track.AtomTracker
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.LocalAppCardDao
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.repository.local.CardConfigRepositoryBase
import com.oplus.ums.card.configuration.repository.local.MetaKeyEntry
import com.oplus.ums.card.middle.auth.AuthManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.xmlpull.v1.XmlPullParser

/**
 * Collaborators declared with inject() are resolved from Koin lazily, on first access, not at
 * construction.
 */
class CachedScanner(val context: Context)
    : CardConfigRepositoryBase<AppLocalCardConfig>,
    KoinComponent {

    /**
     * Persisted scan result: scan2 reads it with getAll to detect changes and rewrites it with
     * replaceAll, while scanPackages writes per package through replaceAllByMap.
     */
    val cardConfigRepository: LocalAppCardDao by inject()

    /**
     * Used only in notifyDataChange, where a config is rejected with reason 1 if its own package
     * or any package it depends on is reported hidden.
     */
    val packageFilter: HiddenPackageStore by inject()

    val cardParser: CardConfigParser by inject()

    /**
     * Receives deleteCardConfigs calls with the card types rejected during parsing (reason 2) or
     * filtering (the reason codes chosen in notifyDataChange).
     */
    val extrasManager: CardConfigDataSource by inject()

    /**
     * Makes the final decision in filterValidPackages: only packages returned by authenticate are
     * scanned or kept.
     */
    val authChecker: AuthManager by inject()

    /**
     * Replays the latest filtered list to new subscribers; its value is also the starting list for
     * scanPackages, and it is null until the first notifyDataChange.
     */
    val configSubject =
        io.reactivex.subjects.BehaviorSubject.create<List<AppLocalCardConfig>>()

    /**
     * Held for the whole body of each scanPackages coroutine so that reading configSubject.value,
     * merging and emitting are not interleaved between concurrent rescans; scan2 does not take
     * this lock.
     */
    internal val scanMutex = Mutex()

    val packageManager: PackageManager by lazy { context.packageManager }

    /**
     * OS version read once on first use; notifyDataChange rejects a config with reason 17 when its
     * minColorOSVer is positive and greater than this value.
     */
    val uiEngineVersion: Int by lazy {
        com.heytap.addon.os.OplusBuild.getOplusOSVERSION()
    }

    /**
     * The subscription lives as long as this object; scanPackages only launches a coroutine and
     * returns, so the closure launched next is not ordered after the rescan finishes.
     */
    init {
        val observerRegistry: CardObserverRegistry by inject()
        // Under RxJava rules, once the error callback runs the subscription ends and later package
        // change events are not received.
        observerRegistry.getChangeSubject().subscribe(
            { event ->
                scanPackages(listOf(event.packageName))
                // The cards that depend on the changed package are published again.
                CoroutineScopes.getIoScope().launch(block = CachedScannerHandlePackageChangeClosure(this, event.packageName))
            },
            { CardLogger.error("CachedScanner", "subscribePackageChangeObservable error: $it") }
        )
    }

    /**
     * Returns the meta-data key names under which a component points to its card XML. If the
     * component's Bundle holds a positive resource id for the array key, the string array is
     * loaded from that package's own resources and blank entries are dropped, so ["a", "", "b"]
     * gives ["a", "b"]. Bundle.getInt returns 0 for a missing key, so components without the array
     * fall back to the single default key. If loading the resources fails, the error is logged and
     * an empty list is returned, so that component yields no configs.
     */
    fun getMetaKeys(resolveInfoMetaData: Bundle, packageNameStr: String): ArrayList<String> {
        val metaKeys = ArrayList<String>()
        val arrayResId =
            resolveInfoMetaData.getInt("android.card.provider.array")
        if (arrayResId > 0) {
            val loadMetaKeyError = runCatching {
                val resources = packageManager.getResourcesForApplication(packageNameStr)
                val metaDataArray = resources.getStringArray(arrayResId)
                metaKeys.addAll(metaDataArray.filter { !it.isNullOrBlank() })
            }.exceptionOrNull()
            loadMetaKeyError?.let {
                CardLogger.warn(
                    "CachedScanner",
                    "getMetaKeyInner ${packageNameStr.trimOrNull()} error: $it"
                )
            }
        } else {
            metaKeys.add("android.card.provider")
        }
        return metaKeys
    }

    /**
     * Collects content providers first, then services, that handle the card update action, with
     * their meta-data and including disabled components. A null package name leaves the intent
     * unrestricted, so every matching component on the device is returned; otherwise only that
     * package's. Any exception is logged at debug level and whatever was collected before it is
     * returned; for example, providers are kept if the service query throws.
     */
    fun queryResolves(packageNameStr: String?): ArrayList<ResolveInfo> {
        val intent = Intent("android.appcard.action.APPCARD_UPDATE")
        if (packageNameStr != null) {
            intent.setPackage(packageNameStr)
        }

        val resolves = ArrayList<ResolveInfo>()
        val queryIntentError = runCatching {
            if (VersionUtils2.isAndroid13OrLater()) {
                // Android 13 and later use the ResolveInfoFlags overload, which needs the same bit
                // flags widened to a Long.
                val flags = PackageManager.ResolveInfoFlags.of((PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS).toLong())
                resolves.addAll(packageManager.queryIntentContentProviders(intent, flags))
                resolves.addAll(packageManager.queryIntentServices(intent, flags))
            } else {
                resolves.addAll(packageManager.queryIntentContentProviders(intent, PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS))
                resolves.addAll(packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA or PackageManager.MATCH_DISABLED_COMPONENTS))
            }
        }.exceptionOrNull()

        queryIntentError?.let {
            CardLogger.debug("CachedScanner", "queryIntentResolvers: $it")
        }
        return resolves
    }

    /**
     * Builds one config from the XML resource named by metaKey.key. Type 0 reads providerInfo,
     * type 1 reads serviceInfo, and any other type returns null. The root start tag must be
     * card-provider. Package, component, version and update time come from pkgBrief and the
     * component, and every other field comes from the root tag's attributes through
     * CardConfigParser.parseAttribute. Returns null when the XML is missing or the root tag is
     * wrong. An exception from build() is not caught here; parseResolveInfos catches it.
     */
    fun parseConfig(
        pkgBrief: CardProxy,
        metaKey: MetaKeyEntry,
        info: ResolveInfo
    ): AppLocalCardConfig? {
        val lastUpdateTime = pkgBrief.lastUpdateTime
        val versionName = pkgBrief.versionName
        val versionCode = pkgBrief.versionCode
        val packageName = pkgBrief.packageName

        // Type 0 entries are created in parseResolveInfos only when providerInfo is non-null, so
        // info.providerInfo is present on this path.
        if (metaKey.type == 0) {
            val serviceName = info.providerInfo.name
            val providerInfo = info.providerInfo
            val componentName = ComponentName(packageName, serviceName)
            val parser = providerInfo.loadXmlMetaData(packageManager, metaKey.key)
            if (parser != null) {
                // use() closes the XML parser on every exit, including the early return null
                // below.
                parser.use {
                    // skip to the first start tag
                    var next = parser.next()
                    // Skips the XML prolog and any comments or whitespace. If the document has no
                    // start tag, the loop stops at END_DOCUMENT, where parser.name is null, so the
                    // tag check below returns null.
                    while (next != XmlPullParser.END_DOCUMENT && next != XmlPullParser.START_TAG) {
                        next = parser.next()
                    }
                    if ("card-provider" != parser.name) {
                        CardLogger.warn(
                            "AppLocalCardConfigParser",
                            "parseCardProviderInfo: Meta-data does not start with tag<card-provider> for $componentName"
                        )
                        return null
                    }
                    val attributes = Xml.asAttributeSet(parser)
                    val builder = AppLocalCardConfig.Builder()
                    builder.packageName = componentName.packageName
                    builder.componentName = componentName.className
                    builder.versionCode = versionCode
                    builder.versionName = versionName
                    builder.updateTime = lastUpdateTime
                    // Attributes are applied in document order to a single builder, so if two
                    // attribute names map to the same field after prefix stripping, the later one
                    // is applied last.
                    for (i in 0 until attributes.attributeCount) {
                        var attributeName = attributes.getAttributeName(i)
                        val attributeValue = attributes.getAttributeValue(i)
                        // Case-sensitive match on the fixed 11-character prefix; substring(11)
                        // removes exactly that prefix, so the prefix followed by "type" becomes
                        // "type". Names without the prefix pass through unchanged.
                        if (attributeName.startsWith("oplus_card_", false)) {
                            attributeName = attributeName.substring(11)
                        }
                        runCatching {
                            // A null attribute value makes !! throw inside runCatching, so it is
                            // logged and skipped like any other per-attribute failure, and the
                            // rest of the config is still built.
                            CardConfigParser.parseAttribute(attributeName, attributeValue!!, builder)
                        }.exceptionOrNull()?.let {
                            CardLogger.debug(
                                "AppLocalCardConfigParser",
                                "parseCardProviderInfo: e = ${it.message}, index = $i, name = $attributeName"
                            )
                        }
                    }
                    return builder.build()
                }
            }
            CardLogger.warn("AppLocalCardConfigParser", "parseCardProviderInfo: No meta-data<${metaKey.key}> for Card provider")
            return null
        }

        // Type 1 (service) follows the same steps as the provider branch but logs through
        // debugLazy.
        if (metaKey.type != 1) {
            return null
        }
        val serviceName = info.serviceInfo.name
        val serviceInfo = info.serviceInfo
        val componentName = ComponentName(packageName, serviceName)
        val parser = serviceInfo.loadXmlMetaData(packageManager, metaKey.key)
        if (parser != null) {
            parser.use {
                // skip to the first start tag
                var next = parser.next()
                while (next != XmlPullParser.END_DOCUMENT && next != XmlPullParser.START_TAG) {
                    next = parser.next()
                }
                if ("card-provider" != parser.name) {
                    CardLogger.debugLazy("AppLocalCardConfigParser") {
                        "parseCardProviderInfo: Meta-data does not start with tag<card-provider> for $componentName"
                    }
                    return null
                }
                val attributes = Xml.asAttributeSet(parser)
                val builder = AppLocalCardConfig.Builder()
                builder.packageName = componentName.packageName
                builder.componentName = componentName.className
                builder.versionCode = versionCode
                builder.versionName = versionName
                builder.updateTime = lastUpdateTime
                for (i in 0 until attributes.attributeCount) {
                    var attributeName = attributes.getAttributeName(i)
                    val attributeValue = attributes.getAttributeValue(i)
                    if (attributeName.startsWith("oplus_card_", false)) {
                        attributeName = attributeName.substring(11)
                    }
                    runCatching {
                        CardConfigParser.parseAttribute(attributeName, attributeValue!!, builder)
                    }.exceptionOrNull()?.let { error ->
                        CardLogger.debugLazy("AppLocalCardConfigParser") {
                            "parseCardProviderInfo: e = ${error.message}, index = $i, name = $attributeName"
                        }
                    }
                }
                return builder.build()
            }
        }
        CardLogger.debugLazy("AppLocalCardConfigParser") {
            "parseCardProviderInfo: No meta-data<${metaKey.key}> for Card service"
        }
        return null
    }

    /**
     * Full rescan run asynchronously on the IO scope; the call returns at once. Stored configs are
     * reused for packages whose name, update time, version code and version name still match the
     * installed package. Every other valid package found by the query is reparsed. The DAO is
     * rewritten only when something changed, and notifyDataChange runs every time.
     */
    fun scan2() {
        CoroutineScopes.getIoScope().launch {
            AtomTracker.trackScanCard(1, 1, 0, 0L)
            val startTime = System.currentTimeMillis()

            // Snapshot of the stored configs from the previous scan, used below as the
            // change-detection baseline.
            val cachedAppCardConfigs = cardConfigRepository.getAll()

            // 获取所有应用卡片配置提供者（provider/service）
            // packageName 为 null时，会输出设备全量的host名单
            val queriedAppCardResolves = queryResolves(null)

            CardLogger.infoChunked("CachedScanner", "scan, cachedAppCardConfigs.size=${cachedAppCardConfigs.size}", false)
            CardLogger.infoChunked("CachedScanner", "scan, queriedAppCardResolves.size=${queriedAppCardResolves.size}", false)

            // {packageName, queriedAppCardResolves}
            // 把 queriedAppCardResolves 按照包名区分
            val queriedAppCardResolvesMap = mutableMapOf<String, MutableList<ResolveInfo>>()
            // Groups resolves by package, so a package that exposes both a provider and a service
            // ends up as one entry with two resolves; resolves with no package name at all are
            // grouped under the empty string.
            for (data in queriedAppCardResolves) {
                val packageNameStr = getPackageName3(data)
                val map = queriedAppCardResolvesMap.getOrPut(packageNameStr) {
                    mutableListOf()
                }
                map.add(data)
            }

            // 白名单过滤
            val availablePackages = filterValidPackages(this@CachedScanner,
                cachedAppCardConfigs.map { it.packageName }, queriedAppCardResolvesMap.keys)
            // filter1
            val filterCachedAppCardConfigs = mutableListOf<AppLocalCardConfig>()
            for (cachedAppCardConfig in cachedAppCardConfigs) {
                val setting = cachedAppCardConfig.packageName in availablePackages
                if (!setting) {
                    CardLogger.infoChunked("CachedScanner", "filter cachedConfig for invalid pkg: ${StringMaskUtils.maskEvenChars(cachedAppCardConfig.packageName)}", false)
                }
                if (!setting) continue
                filterCachedAppCardConfigs.add(cachedAppCardConfig)
            }
            // filter2
            val filterQueriedAppCardResolvesMap = mutableMapOf<String, MutableList<ResolveInfo>>()
            for (entry in queriedAppCardResolvesMap.entries) {
                val pkgName = entry.key
                val pkgValid = pkgName in availablePackages
                if (!pkgValid) {
                    CardLogger.infoChunked("CachedScanner", "filter resolve for invalid pkg: ${StringMaskUtils.maskEvenChars(pkgName)}", false)
                }
                if (!pkgValid) continue
                filterQueriedAppCardResolvesMap.put(entry.key, entry.value)
            }

            //source: filtered cached package brief
            val parsedPackageBriefs = mutableMapOf<String, CardProxy>()
            val parsedAppCardConfigs = mutableSetOf<AppLocalCardConfig>()
            var refreshAll = false

            // Any difference between a stored config and the installed package, or a package that
            // can no longer be found, discards the stored config and marks the scan as changed.
            // For example, an update from versionCode 10 to 11 forces that package to be reparsed
            // in the next loop if it still answers the query. Matching configs are kept and their
            // package is recorded as already handled.
            for (filterCachedAppCardConfig in filterCachedAppCardConfigs) {
                val pkgBrief = CommonUtils.getPackageProxy(filterCachedAppCardConfig.packageName)
                val packageName = filterCachedAppCardConfig.packageName
                if (pkgBrief == null
                    || packageName != pkgBrief.packageName
                    || filterCachedAppCardConfig.updateTime != pkgBrief.lastUpdateTime
                    || filterCachedAppCardConfig.versionCode != pkgBrief.versionCode
                    || filterCachedAppCardConfig.versionName != pkgBrief.versionName
                ) {
                    refreshAll = true
                    CardLogger.infoChunked("CachedScanner", "scan, package(${StringMaskUtils.maskEvenChars(packageName)}) changed or removed", false)
                } else {
                    // unchanged
                    parsedAppCardConfigs.add(filterCachedAppCardConfig)
                    parsedPackageBriefs[packageName] = pkgBrief
                }
            }

            CardLogger.debugLazy("CachedScanner") { "filteredCachedPackageBriefs=${parsedPackageBriefs}" }
            CardLogger.debugLazy("CachedScanner") { "filterCachedAppCardConfigs=${parsedAppCardConfigs}" }

            // parse and merge queried config
            for ((filterPackageName, filterQueriedAppCardResolves) in filterQueriedAppCardResolvesMap.entries) {
                val pkgBrief = CommonUtils.getPackageProxy(filterPackageName)

                if (pkgBrief != null && parsedPackageBriefs[filterPackageName] == null) {
                    parsedAppCardConfigs.addAll(parseResolveInfos(this@CachedScanner, pkgBrief, filterQueriedAppCardResolves))
                    parsedPackageBriefs[filterPackageName] = pkgBrief
                    // Any fresh parse counts as a change, so the DAO is rewritten even if the
                    // parsed result equals the old one.
                    refreshAll = true
                } else {
                    CardLogger.debugLazy("CachedScanner") { "unchanged resolveInfos: ${filterPackageName}" }
                }
            }
            CardLogger.debugLazy("CachedScanner") { "merged parsedPackageBriefs.size=${parsedPackageBriefs.size}" }
            CardLogger.debugLazy("CachedScanner") { "merged parsedAppCardConfigs.size=${parsedAppCardConfigs.size}" }
            // mutableSetOf keeps insertion order, so the list holds the reused stored configs
            // first, then the newly parsed ones.
            val configs = parsedAppCardConfigs.toList()
            if (refreshAll) {
                CardLogger.infoChunked("CachedScanner", "scan, has updates, save to db.", false)
                cardConfigRepository.replaceAll(configs)
            }

            val cost = System.currentTimeMillis() - startTime
            AtomTracker.trackScanCard(2, 1, configs.size, cost)
            notifyDataChange(this@CachedScanner, configs)
        }
    }

    /**
     * Rescans only the listed packages and replaces their configs in the DAO and in the last
     * published list. A listed package that fails validation gets an empty list in the map. A
     * valid package whose proxy cannot be obtained gets no map entry, but its configs are still
     * removed from the published list in step 4.
     */
    fun scanPackages(packages: List<String>) {
        CoroutineScopes.getIoScope().launch {
            scanMutex.withLock {
            CardLogger.debugLazy("CachedScanner") { "scan($packages)" }
            // 1. filtered packages
            val filteredPackages = filterValidPackages(this@CachedScanner, packages)
            CardLogger.debugLazy("CachedScanner") { "filteredPackages=${filteredPackages}" }
            // 2. current configs from subject
            val currentAppConfigs = configSubject.value?.toMutableList() ?: mutableListOf()

            // 3. configs mapped by package name
            val packageToConfigsMap = mutableMapOf<String, MutableList<AppLocalCardConfig>>()
            // Example: packages [A, B] where A fails validation and B yields configs b1 and b2
            // gives the map {A: [], B: [b1, b2]}.
            for (pkgName in packages) {
                if (pkgName !in filteredPackages) {
                    packageToConfigsMap[pkgName] = mutableListOf()
                    CardLogger.infoChunked("CachedScanner", "scan, not available host app: ${StringMaskUtils.maskEvenChars(pkgName)}", false)
                    continue
                }
                val pkgProxy = CommonUtils.getPackageProxy(pkgName)
                if (pkgProxy != null) {
                    val resolves = queryResolves(pkgName)
                    val configs = parseResolveInfos(this@CachedScanner, pkgProxy, resolves)
                    var emptyConf: List<AppLocalCardConfig> = configs
                    if (configs.isEmpty()) {
                        CardLogger.infoChunked("CachedScanner", "scan(${StringMaskUtils.maskEvenChars(pkgName)}): empty CardConfigs", false)
                        emptyConf = emptyList()
                    }
                    CardLogger.debugLazy("CachedScanner") { "load ${emptyConf} CardConfigs" }
                    val list = packageToConfigsMap.getOrPut(pkgName) { mutableListOf() }
                    list.addAll(emptyConf)
                } else {
                    CardLogger.infoChunked("CachedScanner", "scan, getPackageInfo failed: ${StringMaskUtils.maskEvenChars(pkgName)}", false)
                }
            }

            var tag = "CachedScanner"
            CardLogger.debugLazy(tag) { "save packageToConfigsMap" }
            // Packages rejected by validation reach the DAO with an empty list, together with the
            // newly parsed lists of the valid packages.
            cardConfigRepository.replaceAllByMap(packageToConfigsMap)

            // 4. update currentAppConfigs
            currentAppConfigs.removeIf { it.packageName in packages }
            currentAppConfigs.addAll(packageToConfigsMap.values.flatten())

            tag = "CachedScanner"
            CardLogger.debugLazy(tag) { "notifyDataChange1$currentAppConfigs" }
            // notifyDataChange re-checks the whole merged list, so configs of packages that were
            // not rescanned can also be dropped now if, for example, a dependency became hidden.
            notifyDataChange(this@CachedScanner, currentAppConfigs)
            }
        }
    }

    companion object {
        // step 7: filter validated package names
        fun filterValidPackages(
            scanner: CachedScanner,
            vararg packageSets: Collection<String>
        ): List<String> {
            val mergedSet = mutableSetOf<String>()
            for (pkgSet in packageSets) {
                mergedSet.addAll(pkgSet)
            }

            val fileteredPkg = mutableListOf<String>()
            for (pkg in mergedSet) {
                // step 7, filter whitelist
                if (CommonUtils.isCardPackage(pkg)) {
                    fileteredPkg.add(pkg)
                }
            }
            val scannerAuthChecker = scanner.authChecker
            val validApps = scannerAuthChecker.authenticate(fileteredPkg, true)
            return validApps
        }

        // step 8: parse resolve infos to AppLocalCardConfig list
        fun parseResolveInfos(
            scanner: CachedScanner,
            pkgBrief: CardProxy,
            resolveInfos: List<ResolveInfo>
        ): ArrayList<AppLocalCardConfig> {
            val appLocalCardConfigs = ArrayList<AppLocalCardConfig>()
            val extras = ArrayList<CardConfigExtraVO>()

            // 8-1. iterate resolve infos
            for (resolveInfo in resolveInfos) {
                val metaKeys = ArrayList<MetaKeyEntry>()
                // 8-1-1. parse meta-data keys
                val metaError = runCatching {
                    val providerInfo = resolveInfo.providerInfo
                    val serviceInfo = resolveInfo.serviceInfo
                    if (providerInfo != null && null != providerInfo.metaData) {
                        val packageName = providerInfo.packageName
                        val keys = scanner.getMetaKeys(providerInfo.metaData, packageName)
                        metaKeys.addAll(keys.map { MetaKeyEntry(it, 0) })
                    }
                    if (serviceInfo != null && serviceInfo.metaData != null) {
                        val packageName = serviceInfo.packageName
                        val keys = scanner.getMetaKeys(serviceInfo.metaData, packageName)
                        metaKeys.addAll(keys.map { MetaKeyEntry(it, 1) })
                    }
                }.exceptionOrNull()
                metaError?.let {
                    val pkgName = getPackageName3(resolveInfo)
                    CardLogger.error("CachedScanner", "getMetaKey ${pkgName.trimOrNull()}, error: $it")
                }

                CardLogger.debugLazy("CachedScanner") { "metaKeys=$metaKeys" }

                // 8-1-3. iterate meta-keys and build CardConfigs
                for (metaKeyEntry in metaKeys) {
                    var isDisabled = false
                    // Only provider entries are checked for being enabled; the query includes
                    // disabled components, so these can show up here.
                    if (metaKeyEntry.type == 0) {
                        val providerInfo = resolveInfo.providerInfo
                        if (providerInfo == null || !providerInfo.enabled) {
                            isDisabled = true
                            CardLogger.infoChunked("CachedScanner", "loadLocalAppCardConfig, provider disabled:" + getPackageName3(resolveInfo), false)
                        }
                    }
                    if (isDisabled) continue

                    // An exception from parseConfig is logged and that key produces neither a
                    // config nor an extras entry.
                    val parseError = runCatching {
                        scanner.parseConfig(pkgBrief, metaKeyEntry, resolveInfo)
                    }
                    val parseErrorEx = parseError.exceptionOrNull()

                    if (parseErrorEx != null) {
                        CardLogger.infoChunked("CachedScanner", "loadCardProviders, parse failed: $parseErrorEx", false)
                    }
                    val cardConfig = parseError.getOrNull()
                    if (cardConfig != null) {
                        var isValid = true
                        val type2 = cardConfig.type
                        val brand = cardConfig.name
                        val provider = cardConfig.packageName
                        val installedAcardConfigfterParsed = cardConfig.componentName

                        // Every check runs even after one fails, so all missing fields are logged.
                        // type -1 means the type attribute was never set.
                        if (type2 == -1) {
                            CardLogger.warn("Scanner", "checkAppLocalCardConfigValidity: invalid because of the type is not configured.")
                            isValid = false
                        }
                        if (brand.isEmpty()) {
                            CardLogger.warn("Scanner", "checkAppLocalCardConfigValidity: invalid because of the name is not configured.")
                            isValid = false
                        }
                        if (provider.isEmpty()) {
                            CardLogger.warn("Scanner", "checkAppLocalCardConfigValidity: invalid because of the packageName is parsed failed.")
                            isValid = false
                        }
                        if (installedAcardConfigfterParsed.isEmpty()) {
                            CardLogger.warn("Scanner", "checkAppLocalCardConfigValidity: invalid because of the componentName is parsed failed.")
                            isValid = false
                        }

                        CardLogger.debugLazy("Scanner") { "checkAppLocalCardConfigValidity: config=$cardConfig, isValid=$isValid" }

                        if (isValid) {
                            // This is false only when all four hold: type 2, one fixed package,
                            // one fixed component class, and Android 13 or later. Such a config is
                            // never accepted here and its type goes to extras.
                            val isSpecialCheck = (type2 != 2)
                                || (provider != "com.coloros.assistantscreen")
                                || (installedAcardConfigfterParsed != "com.oplus.assistantscreen.card.weather.WeatherCardWidgetProvider")
                                || (!VersionUtils2.isAndroid13OrLater())

                            if (isSpecialCheck) {
                                // Otherwise a valid config is accepted if any of these holds:
                                // dragonflyService is empty, dependentPackage is empty, the type
                                // equals the fixed constant, or the current user id is 0. Example:
                                // user 10, both fields non-empty and another type gives a
                                // rejection.
                                val specialCase = cardConfig.dragonflyService.length <= 0 ||
                                        cardConfig.dependentPackage.length <= 0 ||
                                        type2 == 777770027 ||
                                        UserHandleProxy.myUserId() == 0

                                if (specialCase) {
                                    CardLogger.debugLazy("CachedScanner") { "loadCardProviders, add config: $cardConfig" }
                                    appLocalCardConfigs.add(cardConfig)
                                    continue
                                }
                            }
                        }
                        // Reached by invalid configs and by valid ones not accepted above; both
                        // are recorded with reason 2.
                        extras.add(CardConfigExtraVO(type2, provider, 2))
                    }
                }
            }

            // A type is reported only if no declaration of it was accepted. Example: one bad and
            // one good declaration of type 5 report nothing for type 5.
            extras.removeIf { extra ->
                appLocalCardConfigs.any { it.type == extra.type }
            }
            // Called on every parse, including with an empty list.
            scanner.extrasManager.deleteCardConfigs(0, extras)

            return appLocalCardConfigs
        }

        // step 9: notify data change
        fun notifyDataChange(
            scanner: CachedScanner,
            appLocalCardConfigs: List<AppLocalCardConfig>
        ) {
            CardLogger.debugLazy("CachedScanner") { "notifyDataChange: configs=$appLocalCardConfigs" }

            val extras = ArrayList<CardConfigExtraVO>()
            val filteredConfigs = ArrayList<AppLocalCardConfig>()

            // 9-1. filter configs
            for (config in appLocalCardConfigs) {
                // A minColorOSVer of 0 or below means no requirement. Example: minimum 30 with
                // uiEngineVersion 28 gives reason 17.
                val isFilteredReason = if (config.minColorOSVer > 0 && scanner.uiEngineVersion < config.minColorOSVer) {
                        CardLogger.debugLazy("CachedScanner") { "notifyDataChange: minColorOSVer not satisfied, config=$config" }
                        17 // OSVersionNotSatisfied
                    } else if (config.confidential && FeatureOption.featureFlagN.value == true) {
                        CardLogger.debugLazy("CachedScanner") { "notifyDataChange: confidential config=$config" }
                        19 // Confidential
                    } else {
                        // 9-1-3. collect package names for visibility
                        val packageNames = mutableListOf(config.packageName)
                        // Type 2 configs also depend on the visibility of one fixed extra package.
                        if (config.type == 2) {
                            packageNames.add("com.coloros.weather2")
                        }

                        // Append dependent packages
                        val dependentPkg = config.dependentPackage
                        // Dependencies are a semicolon-separated list, so "p1;p2" adds p1 and p2;
                        // a null or empty value adds nothing.
                        val dependentPkgs = if (!dependentPkg.isNullOrEmpty()) {
                            dependentPkg.split(';')
                        } else {
                            emptyList<String>()
                        }
                        packageNames.addAll(dependentPkgs)

                        // 9-1-4. update package filter visibility
                        val filterUpdated = scanner.packageFilter.isAnyPackageHidden(packageNames)
                        if (filterUpdated) {
                            CardLogger.debugLazy("CachedScanner") { "notifyDataChange: hidden package config=$config" }
                            1
                        } else {
                            var calculatedReason: Int? = null
                            if (!CommonUtils.isCardPackage(config.packageName)) {
                                CardLogger.debugLazy("CachedScanner") { "notifyDataChange: not card package, config=$config" }
                                calculatedReason = 13
                            } else {
                                val isPluginSatisfied = DependentPackageChecker.hasDependentPackage(scanner.context, config.dependentPackage)

                                if (!isPluginSatisfied) {
                                    CardLogger.debugLazy("CachedScanner") { "notifyDataChange: dependent package not satisfied, config=$config" }
                                    calculatedReason = 4
                                } else {
                                    // The installed version of a fixed engine package is read as a
                                    // Long and cut to Int. Example: minUiEngineVer 12 with
                                    // installed version 10 gives reason 5.
                                    val installedVer = CommonUtils.getPackageLong("com.oplus.smartengine").toInt()
                                    val minUiVer = config.minUiEngineVer

                                    val isVerSatisfied = if (minUiVer > installedVer) {
                                        val sb = java.lang.StringBuilder("uiEngineVersionSatisfied: type = ")
                                            .append(config.type)
                                            .append(" installedEngineVersion[")
                                            .append(installedVer)
                                            .append("], lower than config minUiEngineVer[")
                                            .append(minUiVer)
                                            .append("]")
                                        CardLogger.debug("Scanner", sb.toString())
                                        CardLogger.debugLazy("CachedScanner") { "notifyDataChange: ui engine version not satisfied, config=$config" }
                                        false
                                    } else {
                                        true
                                    }

                                    if (!isVerSatisfied) {
                                        calculatedReason = 5
                                    } else {
                                        val miniLauncherSupport = MiniAppFeatureUtil.miniLauncherSupport
                                        val replacedByMiniApp = config.replacedByMiniApp

                                        // Rejected only when the device supports the mini launcher
                                        // and the config is marked as replaceable by a mini app.
                                        if (miniLauncherSupport && replacedByMiniApp) {
                                            CardLogger.debug("Scanner", "filterMiniApp card type = ${config.type} support mini app, ignore this card.")
                                            CardLogger.debugLazy("CachedScanner") { "notifyDataChange: replaced by mini app, config=$config" }
                                            calculatedReason = 14
                                        } else {
                                            calculatedReason = null
                                        }
                                    }
                                }
                            }
                            calculatedReason
                        }
                    }

                if (isFilteredReason != null) {
                    CardLogger.infoChunked("CachedScanner", "notifyDataChange: filter config(${config.type}) for ${isFilteredReason}", false)
                    extras.add(CardConfigExtraVO(config.type, config.packageName, isFilteredReason))
                } else {
                    filteredConfigs.add(config)
                }
            }

            CardLogger.debugLazy("CachedScanner") { "notifyDataChange: extras=$extras" }

            // 9-4, 9-5. save disabled states
            extras.removeIf { extra ->
                filteredConfigs.any { it.type == extra.type }
            }
            scanner.extrasManager.deleteCardConfigs(0, extras)

            // 9-6. notify subject
            CardLogger.debugLazy("CachedScanner") { "notifyDataChange: filteredConfigs=$filteredConfigs" }
            // Emits even an empty list; this list becomes the base that the next scanPackages
            // merges into.
            scanner.configSubject.onNext(filteredConfigs)
        }

        /**
         * Returns the first non-null package name from the provider, service, activity or
         * resolvePackageName fields, in that order, and the empty string if all are null.
         */
        fun getPackageName3(info: ResolveInfo): String {
            return info.providerInfo?.packageName
                ?: info.serviceInfo?.packageName
                ?: info.activityInfo?.packageName
                ?: info.resolvePackageName
                ?: ""
        }
    }
}
