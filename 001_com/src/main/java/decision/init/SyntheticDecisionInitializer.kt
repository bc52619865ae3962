/*
 * Builds the synthetic-decision configuration at startup as one chain of stages. The stages load
 * the global decision-point list, then the per-decision-point configs, then the global input
 * sources and their SDL configs, and the outcome is recorded in InitState.state. At each stage a
 * bundled asset and a RomUpdateProvider query are compared by version, the chosen JSON is parsed
 * through fromJsonOrNull, and the results go into maps on shared singletons: ObserverHolder,
 * DecisionPointConfigManager, SdlCache and SyntheticDecisionManager. Each failure branch sets
 * INITIALIZE_FAILED and leaves the labelled initSteps block, and only the end of the SDL stage
 * sets INITIALIZE_SUCCEED. Whatever the outcome, initialize then installs a retry callback, the
 * substitute-mode flag and a package change listener.
 */
package decision.init

import android.app.Application
import android.text.TextUtils
import androidx.window.embedding.SubdomainTaskSupplier
import androidx.window.embedding.RepositoryTaskSupplier
import androidx.window.embedding.BrandIconTaskSupplier
import app.utils.AssetReader
import app.utils.RomUpdateProvider
import context.AppContextHolder
import com.oplus.garsatia.ums.headset.frontplay.ConfigValueSupplier
import com.oplus.ums.card.configuration.repository.local.impl.InitValueSupplier
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.dot.DotDefaults
import com.garsatia.server.servicedecision.common.bean.InitializeStatusEnum
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.PackageChangeListener
import com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud.CloudDecisionPointManager
import com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.LocalIndividuationManager
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager
import com.garsatia.server.servicedecision.syntheticdecision.SyntheticDecisionManager
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.GlobalDecisionPoints
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.GlobalInputSources
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDL
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDLGlobal
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigReader
import configsource.ConfigSource
import dpconfig.DecisionPointConfigManager
import cache.ObserverHolder
import cg.InitState
import sdl.SdlCache
import java.io.IOException
import java.util.concurrent.TimeUnit

object SyntheticDecisionInitializer {
    @JvmStatic
    fun initialize(application: Application) {
        // These two calls run before the state becomes INITIALIZING and before any decision config
        // is read, and nothing later undoes them when a stage fails.
        RuleConfigReader.loadLocalConfig()
        EventHandleManager.instance.init()
        // INITIALIZING stays in place until a branch inside initSteps overwrites it with
        // INITIALIZE_SUCCEED or INITIALIZE_FAILED; an exception thrown from inside the block would
        // leave it as INITIALIZING.
        InitState.state = InitializeStatusEnum.INITIALIZING
        LogUtils2.logD("SyntheticDecisionInit", InitValueSupplier(11))
        // Shared holder whose cardsByKey (decision-point name to DecisionPoint) and observersByKey
        // (decision-point name to dimension names) receive the global decision points; later
        // stages read cardsByKey back to validate their configs.
        val globalManager = ObserverHolder.instance.value
        // The labelled block lets any stage stop with return@initSteps; falling off the end of the
        // block reaches the shared failure step at the bottom, so only the explicit return after
        // the SDL stage succeeds avoids INITIALIZE_FAILED.
        run initSteps@{
            if (application == null) {
                LogUtils2.e("GlobalDecisionPointConfigManager", "init error, context is null")
            } else {
                // Stored before the ROM-update query because that query reads the context back
                // from the holder rather than from the parameter.
                globalManager.appContext = application
                var configString: String? = AssetReader.readAssetText(application, "dp/global_decision_points.json")
                // An empty asset is turned into null, so after the selection below a null
                // configString means that neither source supplied any text.
                if (TextUtils.isEmpty(configString)) {
                    LogUtils2.i("GlobalDecisionPointConfigManager", "configString from dp/global_decision_points.json is empty")
                    configString = null
                }
                // A null context on the holder gives a null ROM-update string, which the selection
                // treats the same as an empty one.
                val globalContext = globalManager.appContext
                val rusConfigString = if (globalContext != null) {
                    RomUpdateProvider.UpdateListQuery.getXmlByFilterName(globalContext, "app_sd_global_decision_points")
                } else {
                    null
                }
                // the newer of the bundled asset and the RUS config wins
                if (TextUtils.isEmpty(rusConfigString)) {
                    // With no ROM-update text the asset string is kept unchanged, which can still
                    // be null if the asset was empty too.
                    LogUtils2.i("GlobalDecisionPointConfigManager", "rusConfigString is empty")
                } else if (TextUtils.isEmpty(configString)) {
                    // With no asset text the ROM-update string is taken as it is, without being
                    // parsed or checked first.
                    LogUtils2.i("GlobalDecisionPointConfigManager", "assetString is empty")
                    configString = rusConfigString
                } else {
                    // Both strings are parsed only to read their version fields; whichever string
                    // wins is parsed a second time further down.
                    val defaultConfig = configString.fromJsonOrNull<GlobalDecisionPoints>()
                    val rusConfig = rusConfigString.fromJsonOrNull<GlobalDecisionPoints>()
                    if (rusConfig == null) {
                        // An unparsable ROM-update string loses to the asset, even when the asset
                        // string itself would not parse either.
                        LogUtils2.i("GlobalDecisionPointConfigManager", "rusConfig is null")
                    } else if (defaultConfig == null) {
                        // The asset does not parse but the ROM-update string does, so the
                        // ROM-update string is used.
                        LogUtils2.i("GlobalDecisionPointConfigManager", "defaultConfig is null")
                        configString = rusConfigString
                    } else {
                        val defaultVersion = defaultConfig.version
                        val rusVersion = rusConfig.version
                        LogUtils2.i(
                            "GlobalDecisionPointConfigManager",
                            "getNewestConfigString, defaultVersion $defaultVersion, rusVersion $rusVersion"
                        )
                        // Only a strictly higher ROM-update version replaces the asset: asset
                        // version 3 with ROM-update version 5 picks the ROM-update string, while 5
                        // against 5 keeps the asset.
                        if (defaultVersion < rusVersion) {
                            configString = rusConfigString
                        }
                    }
                }
                // Null is only possible when both sources were empty, because every other branch
                // above leaves some text in configString.
                if (configString == null) {
                    LogUtils2.e("GlobalDecisionPointConfigManager", "initGlobalDPConfig failed")
                } else {
                    // A string that fails to parse here ends up at the parse-failure log in the
                    // outer else, and from there at the shared failure step.
                    val globalPoints = configString.fromJsonOrNull<GlobalDecisionPoints>()
                    if (globalPoints != null) {
                        run globalDps@{
                            // Leaving this run block early, whether on a duplicate or on an empty
                            // map, lands on the shared failure step at the bottom of initSteps.
                            val globalDpMap = globalManager.cardsByKey
                            for (decisionPoint in globalPoints.decisionPointSet) {
                                // A repeated decision-point name stops the whole global stage; the
                                // points registered before the duplicate stay in cardsByKey and
                                // observersByKey.
                                if (globalDpMap.containsKey(decisionPoint.name)) {
                                    LogUtils2.e("GlobalDecisionPointConfigManager", "config is invalid, parse from json failed, dp repeated")
                                    return@globalDps
                                }
                                globalDpMap[decisionPoint.name] = decisionPoint
                                // LinkedHashSet keeps the order in which names first appear and
                                // drops repeats, so dimensions [A, B, A] are stored as {A, B}.
                                val dimensionNames = LinkedHashSet<String>()
                                for (dimension in decisionPoint.decisionDimensionSet) {
                                    dimensionNames.add(dimension.name)
                                }
                                globalManager.observersByKey[decisionPoint.name] = dimensionNames
                            }
                            LogUtils2.logD("GlobalDecisionPointConfigManager", SubdomainTaskSupplier(13))
                            // An empty decisionPointSet in a config that parsed successfully
                            // leaves the map empty and counts as a failed global stage.
                            if (globalDpMap.isEmpty()) {
                                return@globalDps
                            }
                            // Reads the key set back from the shared holder; this is the set of
                            // names that the per-point configs below must match.
                            val globalDPSet = ObserverHolder.instance.value.cardsByKey.keys
                            if (globalDPSet.isEmpty()) {
                                InitState.state = InitializeStatusEnum.INITIALIZE_FAILED
                                LogUtils2.e("SyntheticDecisionInit", "initGlobalDPConfigs failed, valid dp set is empty")
                                return@initSteps
                            }
                            // Both managers are initialised here, before the loop below reads
                            // cloudDecisionPoint and localDecisionPoint from them.
                            CloudDecisionPointManager.getInstance().init(application)
                            LocalIndividuationManager.getInstance().init(application)
                            val configSource = ConfigSource.get()
                            // The context has to be set at this point, because the
                            // DP_LOCAL_SYSTEM_EVENT branch below opens its asset through
                            // ConfigSource.get().context.
                            configSource.context = application

                            val dpConfigManager = DecisionPointConfigManager.instance.value
                            val configStringMap = dpConfigManager.configStringMap
                            // Only the three names handled in the when can produce a config
                            // string; any other global decision point is logged and gets no entry
                            // in configStringMap.
                            for (dpKey in ObserverHolder.instance.value.cardsByKey.keys) {
                                // Starts out empty, so a branch that fails or an unknown key
                                // leaves nothing to store for that key.
                                var dpConfig = ""
                                when (dpKey) {
                                    "DP_LOCAL_SYSTEM_EVENT" -> {
                                        val systemEventSource = ConfigSource.get()
                                        try {
                                            // Any IOException while opening or reading the asset
                                            // is logged, and dpConfig then stays empty for this
                                            // key.
                                            val stream = systemEventSource.context.resources.assets
                                                .open("system_event_dpconfig.json")
                                            val bytes = ByteArray(stream.available())
                                            stream.read(bytes)
                                            stream.close()
                                            dpConfig = String(bytes, Charsets.UTF_8)
                                        } catch (e: IOException) {
                                            LogUtils2.debug("SystemDecisionPoint", "getConfig fail:${e.message}")
                                        }
                                    }
                                    "DP_CLOUD_SYNTHETIC" -> {
                                        val cloudDecisionPoint = CloudDecisionPointManager.getInstance().cloudDecisionPoint
                                        // Waits at most two seconds; the result of await is
                                        // ignored, so config is read whether or not the wait ran
                                        // out, and an empty value is then left out of the map.
                                        cloudDecisionPoint.latch.await(2L, TimeUnit.SECONDS)
                                        dpConfig = cloudDecisionPoint.config
                                    }
                                    "DP_LOCAL_INDIVIDUATION" -> {
                                        val localDecisionPoint = LocalIndividuationManager.getInstance().localDecisionPoint
                                        // The timeout here is 500 with TimeUnit.SECONDS, and as in
                                        // the cloud branch config is read as soon as await
                                        // returns, whether or not it timed out.
                                        localDecisionPoint.latch.await(500L, TimeUnit.SECONDS)
                                        dpConfig = localDecisionPoint.config
                                    }
                                    else -> LogUtils2.e("DecisionPointConfigManager", "[getConfigStringFromDP] No decision point")
                                }
                                // Only non-empty strings are stored, so configStringMap ends up
                                // holding at most one entry per recognised key.
                                if (!TextUtils.isEmpty(dpConfig)) {
                                    configStringMap[dpKey] = dpConfig
                                }
                            }

                            run dpConfigs@{
                                // An empty map means no decision point supplied a config; that
                                // path logs in the else branch and then reaches the dpConfigs
                                // failure step.
                                if (configStringMap.isNotEmpty()) {
                                    LogUtils2.logD("DecisionPointConfigManager") { "configStringMap: ${dpConfigManager.configStringMap}" }
                                    val dpMap = dpConfigManager.dpMap
                                    // Each entry is parsed and checked on its own; an entry that
                                    // is rejected is set to null and skipped, and skipping does
                                    // not by itself fail the stage.
                                    for ((key, configValue) in configStringMap) {
                                        var decisionPoint: DecisionPoint?
                                        if (TextUtils.isEmpty(configValue)) {
                                            LogUtils2.i("DecisionPointConfigManager", "configString for dp[$key] is empty")
                                            decisionPoint = null
                                        } else {
                                            decisionPoint = configValue.fromJsonOrNull<DecisionPoint>()
                                            if (decisionPoint == null) {
                                                LogUtils2.i("DecisionPointConfigManager", "assetCommercialConfig is null")
                                            } else {
                                                val name = decisionPoint.name
                                                // The gate requires both a name from the three known
                                                // points and spi equal to SPI_TYPE_DEFAULT; anything
                                                // else is rejected in the final else branch.
                                                if ((TextUtils.equals("DP_CLOUD_SYNTHETIC", name) ||
                                                        TextUtils.equals("DP_LOCAL_INDIVIDUATION", name) ||
                                                        TextUtils.equals("DP_LOCAL_SYSTEM_EVENT", name)) &&
                                                    TextUtils.equals("SPI_TYPE_DEFAULT", decisionPoint.spi)
                                                ) {
                                                    // The dimension rules depend on the name:
                                                    // DP_LOCAL_INDIVIDUATION needs exactly one dimension
                                                    // named DD_INDIVIDUATION, DP_CLOUD_SYNTHETIC checks
                                                    // every one of its dimensions, and
                                                    // DP_LOCAL_SYSTEM_EVENT needs exactly one dimension
                                                    // named DD_SEEDLING_INTENT.
                                                    val decisionDimensionSet = decisionPoint.decisionDimensionSet
                                                    if (TextUtils.equals(name, "DP_LOCAL_INDIVIDUATION")) {
                                                        if (1 != decisionDimensionSet.size ||
                                                            !TextUtils.equals(decisionDimensionSet[0].name, "DD_INDIVIDUATION")
                                                        ) {
                                                            decisionPoint = null
                                                        }
                                                    } else if (TextUtils.equals(name, "DP_CLOUD_SYNTHETIC")) {
                                                        // every dimension needs a unique, known name
                                                        val dimensionNames = LinkedHashSet<String>()
                                                        // Example: [DD_SYNTHETIC, DD_INDIVIDUATION] passes;
                                                        // [DD_SYNTHETIC, DD_SYNTHETIC] is rejected at its
                                                        // second element; [DD_OTHER] is rejected as unknown;
                                                        // an empty set passes because the loop never runs.
                                                        for (decisionDimension in decisionDimensionSet) {
                                                            if (TextUtils.isEmpty(decisionDimension.name) ||
                                                                dimensionNames.contains(decisionDimension.name)
                                                            ) {
                                                                decisionPoint = null
                                                                break
                                                            }
                                                            dimensionNames.add(decisionDimension.name)
                                                            if (!TextUtils.equals(decisionDimension.name, "DD_INDIVIDUATION") &&
                                                                !TextUtils.equals(decisionDimension.name, "DD_SYNTHETIC") &&
                                                                !TextUtils.equals(decisionDimension.name, "DP_CLOUD_SYNTHETIC")
                                                            ) {
                                                                decisionPoint = null
                                                                break
                                                            }
                                                        }
                                                    } else if (!TextUtils.equals(name, "DP_LOCAL_SYSTEM_EVENT") ||
                                                        1 != decisionDimensionSet.size ||
                                                        !TextUtils.equals(decisionDimensionSet[0].name, "DD_SEEDLING_INTENT")
                                                    ) {
                                                        // After the gate and the two earlier branches, only
                                                        // DP_LOCAL_SYSTEM_EVENT can reach this test, so in
                                                        // practice it checks for a single DD_SEEDLING_INTENT
                                                        // dimension.
                                                        decisionPoint = null
                                                    }
                                                } else {
                                                    // Rejected because the name is not one of the three
                                                    // known points or because spi is not
                                                    // SPI_TYPE_DEFAULT.
                                                    decisionPoint = null
                                                }
                                            }
                                        }
                                        // From here on a point that passed validation must also be
                                        // new to dpMap and must be named in the global config, or
                                        // else the whole stage fails.
                                        if (decisionPoint != null) {
                                            // Stopping here or at the next check fails the stage,
                                            // but the points already put into dpMap and
                                            // dimensionNameMap during this loop are kept.
                                            if (dpMap.containsKey(key)) {
                                                LogUtils2.e("DecisionPointConfigManager", "init decision point configs failed, dp repeated")
                                                return@dpConfigs
                                            }
                                            // The check uses the name inside the parsed JSON and
                                            // not the map key, so a config stored under one key
                                            // but naming a different known point still passes.
                                            if (!ObserverHolder.instance.value.cardsByKey.containsKey(decisionPoint.name)) {
                                                LogUtils2.w("DecisionPointConfigManager", decisionPoint.name + " mismatching globalDMap, it's invalid")
                                                LogUtils2.e("DecisionPointConfigManager", "init decision point configs failed, dp mismatching global dp config")
                                                return@dpConfigs
                                            }
                                            // dpMap and dimensionNameMap are keyed by the
                                            // configStringMap key, while the global check above
                                            // used decisionPoint.name.
                                            dpMap[key] = decisionPoint
                                            val dimensionNames = LinkedHashSet<String>()
                                            for (dimension in decisionPoint.decisionDimensionSet) {
                                                dimensionNames.add(dimension.name)
                                            }
                                            dpConfigManager.dimensionNameMap[key] = dimensionNames
                                        }
                                    }
                                    // If every entry was rejected there is nothing to decide on,
                                    // and the stage fails.
                                    if (dpMap.isEmpty()) {
                                        return@dpConfigs
                                    }

                                    val syntheticDecisionManager = SyntheticDecisionManager.instance.value
                                    // The application context is stored on
                                    // SyntheticDecisionManager first, and the SDL manager then
                                    // receives its context from there.
                                    val appContext = application.applicationContext
                                    syntheticDecisionManager.appContext = appContext
                                    // A null context skips the SDL stage and goes to the failure
                                    // log below, which sets INITIALIZE_FAILED.
                                    if (appContext == null) {
                                        LogUtils2.e("SyntheticDecisionManager", "init error, context is null")
                                    } else {
                                        val sdlConfigManager = SdlCache.instanceLazy.value
                                        val sdlContext = syntheticDecisionManager.appContext
                                        if (sdlContext == null) {
                                            LogUtils2.e("SDLConfigManager", "init error, context is null")
                                        } else {
                                            // Every early return from this block lands on the
                                            // initSDLConfigs failure log after it, so the stage
                                            // can only succeed by reaching the explicit
                                            // return@initSteps.
                                            run sdlConfigs@{
                                                sdlConfigManager.appContext = sdlContext
                                                // The input-source list goes through the same choice
                                                // between asset and ROM-update text as the global
                                                // decision points: when both parse, the ROM-update
                                                // text wins only with a strictly higher version.
                                                var inputSourcesString = sdlConfigManager.readAssetConfig("sdl/global_input_sources.json")
                                                val managerContext = sdlConfigManager.appContext
                                                val rusInputSourcesString = if (managerContext != null) {
                                                    RomUpdateProvider.UpdateListQuery.getXmlByFilterName(managerContext, "app_sd_global_input_sources")
                                                } else {
                                                    null
                                                }
                                                if (TextUtils.isEmpty(rusInputSourcesString)) {
                                                    // With no ROM-update text the asset string is kept
                                                    // as it is, and it can still be null.
                                                    LogUtils2.i("SDLConfigManager", "rusConfigString is empty")
                                                } else if (TextUtils.isEmpty(inputSourcesString)) {
                                                    LogUtils2.i("SDLConfigManager", "assetString is empty")
                                                    inputSourcesString = rusInputSourcesString
                                                } else {
                                                    // Both strings are parsed only to compare their
                                                    // version fields; the winning string is parsed again
                                                    // below.
                                                    val defaultSources = inputSourcesString.fromJsonOrNull<GlobalInputSources>()
                                                    val rusSources = rusInputSourcesString.fromJsonOrNull<GlobalInputSources>()
                                                    if (rusSources == null) {
                                                        LogUtils2.i("SDLConfigManager", "rusConfig app_sd_global_input_sources is null")
                                                    } else if (defaultSources == null) {
                                                        LogUtils2.i("SDLConfigManager", "defaultConfig sdl/global_input_sources.json is null")
                                                        inputSourcesString = rusInputSourcesString
                                                    } else {
                                                        val defaultVersion = defaultSources.version
                                                        val rusVersion = rusSources.version
                                                        LogUtils2.i(
                                                            "SDLConfigManager",
                                                            "getNewestConfigString defaultVersion $defaultVersion, rusVersion $rusVersion"
                                                        )
                                                        if (defaultVersion < rusVersion) {
                                                            inputSourcesString = rusInputSourcesString
                                                        }
                                                    }
                                                }
                                                // Null here means neither source gave any text, and
                                                // the stage fails without anything being stored.
                                                if (inputSourcesString == null) {
                                                    LogUtils2.e("SDLConfigManager", "initGlobalInputSourcesConfig failed")
                                                } else {
                                                    val sources = inputSourcesString.fromJsonOrNull<GlobalInputSources>()
                                                    if (sources == null) {
                                                        LogUtils2.e("SDLConfigManager", "config is invalid, parse from json failed")
                                                    } else {
                                                        // The priority queue is stored on the manager even
                                                        // when it is empty; an empty queue then fails the
                                                        // stage in the else branch.
                                                        val priorityQueue = sources.priorityQueue
                                                        sdlConfigManager.priorityQueue = priorityQueue
                                                        if (priorityQueue.isNotEmpty()) {
                                                            // The map goes from input-source type to the filter
                                                            // name of its global config; a repeated type stops
                                                            // the stage, and the types registered before it are
                                                            // kept.
                                                            val inputSourceConfigs = sdlConfigManager.inputSourceConfigs
                                                            for (inputSource in sources.inputSources) {
                                                                if (inputSourceConfigs.containsKey(inputSource.type)) {
                                                                    LogUtils2.e("SDLConfigManager", "config is invalid, parse from json failed, input source type repeated")
                                                                    return@sdlConfigs
                                                                }
                                                                inputSourceConfigs[inputSource.type] = inputSource.globalConfig
                                                            }
                                                            // An empty inputSources list leaves the map empty
                                                            // and fails the stage, even if the priority queue is
                                                            // valid.
                                                            if (inputSourceConfigs.isEmpty()) {
                                                                LogUtils2.e("SDLConfigManager", "config is invalid, inputSources is empty")
                                                                return@sdlConfigs
                                                            }
                                                            LogUtils2.logD("SDLConfigManager", BrandIconTaskSupplier(8))
                                                            val setSdlMap = sdlConfigManager.setSdlMap
                                                            val sdlSetMap = sdlConfigManager.sdlSetMap
                                                            // For each input source its global config is fetched
                                                            // by filter name; that config decides which SDL
                                                            // configs to load and how.
                                                            for (entry in inputSourceConfigs.entries) {
                                                                val globalConfigName = entry.value
                                                                val globalContext2 = sdlConfigManager.appContext
                                                                val globalString = if (globalContext2 != null) {
                                                                    RomUpdateProvider.UpdateListQuery.getXmlByFilterName(globalContext2, globalConfigName)
                                                                } else {
                                                                    null
                                                                }
                                                                // sdlGlobal is null when the ROM-update query
                                                                // returns nothing or the JSON fails to parse; both
                                                                // cases fall back to the default SDL name built in
                                                                // the else branch below.
                                                                var sdlGlobal: SDLGlobal?
                                                                if (globalString == null) {
                                                                    LogUtils2.e("SDLConfigManager", "parseSDLGlobal $globalConfigName  from rus failed")
                                                                    sdlGlobal = null
                                                                } else {
                                                                    sdlGlobal = globalString.fromJsonOrNull<SDLGlobal>()
                                                                    if (sdlGlobal == null) {
                                                                        LogUtils2.e("SDLConfigManager", "config is invalid, parse from json failed")
                                                                    }
                                                                }
                                                                if (sdlGlobal != null) {
                                                                    for (priorityConfig in sdlGlobal.priorityConfigs) {
                                                                        // Types missing from the priority queue are skipped:
                                                                        // with a queue of ["default", "set"], a "single"
                                                                        // entry is logged and ignored.
                                                                        if (!sdlConfigManager.priorityQueue.contains(priorityConfig.type)) {
                                                                            LogUtils2.debug("SDLConfigManager", "invalid priorityConfig type: ${priorityConfig.type}")
                                                                            continue
                                                                        }
                                                                        // A type that is in the queue but is not one of
                                                                        // these three strings matches no branch and adds
                                                                        // nothing.
                                                                        when (priorityConfig.type) {
                                                                            "default" -> sdlConfigManager.addDefaultSdl(entry.key, priorityConfig.configName)
                                                                            "set" -> {
                                                                                // A set entry loads one SDL from its configName and
                                                                                // registers that same SDL object under every name in
                                                                                // its set list.
                                                                                val key = entry.key
                                                                                val configName = priorityConfig.configName
                                                                                val setContext = sdlConfigManager.appContext
                                                                                // A null configName or context gives no SDL string,
                                                                                // so the entry adds nothing.
                                                                                val sdlString = if (configName != null && setContext != null) {
                                                                                    RomUpdateProvider.UpdateListQuery.getXmlByFilterName(setContext, configName)
                                                                                } else {
                                                                                    null
                                                                                }
                                                                                if (sdlString != null) {
                                                                                    val sdl = sdlString.fromJsonOrNull<SDL>()
                                                                                    if (sdl != null) {
                                                                                        // The per-source map and set are created only when
                                                                                        // the first SDL for that input source has loaded, so
                                                                                        // a source whose SDLs all fail never gets a key.
                                                                                        if (!setSdlMap.containsKey(key)) {
                                                                                            setSdlMap[key] = LinkedHashMap()
                                                                                            sdlSetMap[key] = LinkedHashSet()
                                                                                        }
                                                                                        // one shared SDL for every name of the set
                                                                                        for (setName in priorityConfig.set ?: emptyList()) {
                                                                                            // The first registration of a name wins: with set
                                                                                            // [a, b], both names map to the same SDL, and
                                                                                            // sdlSetMap holds that SDL once because the same
                                                                                            // object is added twice to a set.
                                                                                            val sdlMap = setSdlMap[key] ?: LinkedHashMap()
                                                                                            if (!sdlMap.containsKey(setName)) {
                                                                                                setSdlMap[key]?.put(setName, sdl)
                                                                                                sdlSetMap[key]?.add(sdl)
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            "single" -> {
                                                                                // A single entry loads a separate SDL for each name;
                                                                                // input source x with name y reads the filter name
                                                                                // app_sd_x_sdl_y.
                                                                                val key = entry.key
                                                                                // each name has its own SDL config
                                                                                for (sdlName in priorityConfig.set ?: emptyList()) {
                                                                                    val sdlConfigName = "app_sd_${key}_sdl_$sdlName"
                                                                                    val singleContext = sdlConfigManager.appContext
                                                                                    val sdlString = if (singleContext != null) {
                                                                                        RomUpdateProvider.UpdateListQuery.getXmlByFilterName(singleContext, sdlConfigName)
                                                                                    } else {
                                                                                        null
                                                                                    }
                                                                                    if (sdlString != null) {
                                                                                        val sdl = sdlString.fromJsonOrNull<SDL>()
                                                                                        if (sdl != null) {
                                                                                            if (!setSdlMap.containsKey(key)) {
                                                                                                setSdlMap[key] = LinkedHashMap()
                                                                                                sdlSetMap[key] = LinkedHashSet()
                                                                                            }
                                                                                            val sdlMap = setSdlMap[key] ?: LinkedHashMap()
                                                                                            // A name already registered for this source,
                                                                                            // including one added by an earlier set entry, keeps
                                                                                            // its first SDL.
                                                                                            if (!sdlMap.containsKey(sdlName)) {
                                                                                                setSdlMap[key]?.put(sdlName, sdl)
                                                                                                sdlSetMap[key]?.add(sdl)
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    // Without a usable global config the source falls
                                                                    // back to its default name: input source x registers
                                                                    // app_sd_x_sdl_default.
                                                                    val defaultSdlName = "app_sd_" + entry.key + "_sdl_default"
                                                                    sdlConfigManager.addDefaultSdl(entry.key, defaultSdlName)
                                                                }
                                                            }
                                                            // Replaces each set with a new mutable copy that
                                                            // holds the same SDL objects; only values are
                                                            // assigned here, and no keys are added or removed.
                                                            for (entry in sdlSetMap.entries) {
                                                                val key = entry.key
                                                                sdlSetMap[key] = entry.value.toMutableSet()
                                                            }
                                                            // The stage fails only when no default SDL and no
                                                            // set or single SDL was registered for any input
                                                            // source.
                                                            if (sdlConfigManager.defaultSdlMap.isEmpty() && setSdlMap.isEmpty()) {
                                                                return@sdlConfigs
                                                            }
                                                            LogUtils2.logD("SDLConfigManager", ConfigValueSupplier(11))
                                                            // per input source: SDL -> decision point name -> dimension names
                                                            for (entry in SdlCache.instanceLazy.value.sdlSetMap.entries) {
                                                                for (sdl in entry.value) {
                                                                    // Built fresh for each SDL: it maps each
                                                                    // decision-point name used by the SDL's elements to
                                                                    // the union of their dimension names.
                                                                    val dpDimensionMap = LinkedHashMap<String, MutableSet<String>>()
                                                                    for (sdlElement in sdl.sdlElementSet) {
                                                                        for (elementPoint in sdlElement.decisionPointSet) {
                                                                            val dimensionNames = LinkedHashSet<String>()
                                                                            for (dimension in elementPoint.decisionDimensionSet) {
                                                                                dimensionNames.add(dimension.name)
                                                                            }
                                                                            // Repeated point names are merged: two elements
                                                                            // naming DP_CLOUD_SYNTHETIC with {DD_SYNTHETIC} and
                                                                            // {DD_INDIVIDUATION} produce a single entry holding
                                                                            // both dimensions.
                                                                            val existing = dpDimensionMap[elementPoint.name]
                                                                            if (existing != null) {
                                                                                existing.addAll(dimensionNames)
                                                                                continue
                                                                            }
                                                                            dpDimensionMap[elementPoint.name] = dimensionNames
                                                                        }
                                                                    }
                                                                    val sdlDecisionMap = syntheticDecisionManager.sdlDecisionMap
                                                                    // The inner map is created on the first SDL of each
                                                                    // input source; a later SDL that equals an earlier
                                                                    // one under the same source replaces its entry.
                                                                    if (!sdlDecisionMap.containsKey(entry.key)) {
                                                                        sdlDecisionMap[entry.key] = LinkedHashMap()
                                                                    }
                                                                    sdlDecisionMap[entry.key]?.put(sdl, dpDimensionMap)
                                                                }
                                                            }
                                                            LogUtils2.logD("SyntheticDecisionManager") { "sdlDecisionMap: ${syntheticDecisionManager.sdlDecisionMap}" }
                                                            LogUtils2.logD("SyntheticDecisionManager") { "initSDLConfigs succeed" }
                                                            // This is the only line that sets
                                                            // INITIALIZE_SUCCEED, and it is reached after the
                                                            // global, decision-point and SDL stages have all
                                                            // filled their maps.
                                                            InitState.state = InitializeStatusEnum.INITIALIZE_SUCCEED
                                                            LogUtils2.logD("SyntheticDecisionInit", RepositoryTaskSupplier(7))
                                                            // Leaving initSteps here skips the shared failure
                                                            // step at the bottom of the block.
                                                            return@initSteps
                                                        } else {
                                                            LogUtils2.e("SDLConfigManager", "config is invalid, priorityQueue is empty")
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Reached when the SDL context is null or when the
                                        // sdlConfigs block ends without the success return: a null
                                        // or unparsable input-source list, an empty queue,
                                        // duplicate or empty input sources, or no SDL at all.
                                        LogUtils2.e("SyntheticDecisionManager", "init error, initSDLConfigs failed")
                                    }
                                    // Returning right after setting the state keeps this path from
                                    // running into the global failure log further down.
                                    InitState.state = InitializeStatusEnum.INITIALIZE_FAILED
                                    LogUtils2.e("SyntheticDecisionInit", "initSDLConfigs failed")
                                    return@initSteps
                                } else {
                                    // Reached when no recognised decision point produced a config
                                    // string, for example when every await ran out and left the
                                    // configs empty.
                                    LogUtils2.e("DecisionPointConfigManager", "initDPConfigs error, initDPConfigStringMap failed")
                                }
                            }
                            // This is the shared failure step of the decision-point stage; both
                            // early returns from dpConfigs and the empty-map case end here.
                            InitState.state = InitializeStatusEnum.INITIALIZE_FAILED
                            LogUtils2.e("SyntheticDecisionInit", "initDPConfigs failed")
                            return@initSteps
                        }
                    } else {
                        LogUtils2.e("GlobalDecisionPointConfigManager", "config is invalid, parse from json failed")
                    }
                }
            }
            // Reached by every path that falls off the end of initSteps: a null application, no
            // global config text, a parse failure, a duplicate name or an empty global
            // decision-point set.
            InitState.state = InitializeStatusEnum.INITIALIZE_FAILED
            LogUtils2.e("SyntheticDecisionInit", "initGlobalDPConfigs failed")
        }

        // Everything from here on runs after initSteps whatever its outcome, including after
        // INITIALIZE_FAILED.
        val instance = BreenoSwitchSettingObserver.getInstance()
        val retryCallback = object : BreenoSwitchSettingObserver.RetryCallback {
            // Each retry notifies ServiceDecisionManager and then reports the DotDefaults data, in
            // that order.
            override fun onRetry() {
                LogUtils2.i("DecisionManagerInit", "BreenoSwitchSettingObserver notifyMetis")
                ServiceDecisionManager.getInstance().notifyMetis()
                DotDefaults.report()
            }
        }
        LogUtils2.logD("BreenoSwitchSettingObserver", androidx.window.layout.CacheValidLogSupplier(8))
        // The callback is installed on the switch-setting observer's singleton; when that observer
        // calls it is not decided here.
        instance.retryCallback = retryCallback
        // The substitute-mode check reads its context from AppContextHolder rather than from the
        // application parameter.
        BottomCardManager.isSubstituteMode = DeviceSupportUtil.isSubstituteMode(AppContextHolder.instance.context())
        // A new listener object is created and stored on DeviceSupportUtil on every call to
        // initialize.
        val packageChangeListener = PackageChangeListener()
        DeviceSupportUtil.changeListener = packageChangeListener
    }

    /** Parses JSON with the shared Gson, logging and returning null on blank input or failure. */
    private inline fun <reified T> String?.fromJsonOrNull(): T? {
        // Null or whitespace-only input returns before Gson is called, and nothing is logged in
        // that case.
        if (this == null || isBlank()) {
            return null
        }
        // runCatching turns any exception thrown by Gson, such as malformed JSON or a type
        // mismatch, into a failed result instead of letting it propagate.
        val result = runCatching { JsonUtils2.gson().fromJson(this, T::class.java) }
        val error = result.exceptionOrNull()
        if (error != null) {
            LogUtils2.e("GsonExtensions", "fromJson ${T::class.java} error:$error")
        }
        // Returns the parsed object, or null after the error has been logged; reified T means
        // T::class.java is the class the call site asked for.
        return result.getOrNull()
    }
}
