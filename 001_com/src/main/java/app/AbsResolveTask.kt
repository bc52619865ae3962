/*
 * Resolves the upk bundles shipped by one installed package into stored repo and card records, and
 * enables that package's ApkInfo row only when every bundle was handled without failure. refresh
 * resets the per-run state, loads the package's stored repos into existingRepos, lets the subclass
 * fill pendingRepos in onPrepare, and runs each pending pair through two mapping steps built from
 * this task. handleItem and parseAndUpdate do the per-bundle work: they open the zip, validate
 * config.json and assets/card-config.json, compare against the stored version of the same service,
 * then replace the old records and files. Repos still left in existingRepos at the end are passed
 * to UpkRemover, and failureCount decides whether the package is enabled.
 */
package app

import context.AppContextHolder
import app.context.AppVersion
import app.fileutil.JsonUtils2
import app.fileutil.ScanIoExceptionTracker
import app.fileutil.FileUtilsKt.deleteByPath
import app.fileutil.FileUtilsKt.getZipFileByPath as openZipFile
import app.fileutil.HostCompatibilityKt.isUpkCompatibleWithHost
import storage.ApkInfoManager
import app.fileutil.FileUtilsKt
import app.pkg.PackageInfo2
import app.prefs.SharedPrefs
import app.repository.dao.RepoInfoRepository
import com.oplus.ums.common.thread.ServiceInitializer
import app.service.entity.CardInfo2
import app.repository.dao.SafeServiceRepository
import nordevia.service.ServiceRegisterMgr

import com.oplus.garsatia.ums.cardservice.domain.card.CardCallback2
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ValueLogSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheLogLambda
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.SceneStateLog
import com.oplus.ums.card.configuration.data.WidgetTask
import com.oplus.ums.card.configuration.data.CardConfigMessageSupplier
import com.oplus.ums.card.configuration.repository.ConfigLogMessageSupplier
import com.garsatia.server.common.utils.ConfigReader
import com.garsatia.server.common.utils.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PlatformUtils
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.garsatia.server.content.discover.map.VersionConfigLogSupplier
import com.garsatia.server.content.servicedeploy.CardResourceHelper
import com.garsatia.server.content.servicedeploy.UpkRemover
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.util.filterSupportTypes
import com.garsatia.server.repository.util.removeWhitespace
import com.oplus.ums.card.configuration.data.convert.LazyMessageSupplier
import androidx.window.embedding.LocaleLogSupplier
import androidx.window.embedding.HttpTaskSupplier

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the mutable state of one resolve run for the package in taskInfo. forceUpdate,
 * failureCount, pendingRepos and existingRepos are shared by refresh, handleItem and
 * parseAndUpdate, and refresh resets them, so one instance should not run two refreshes at the
 * same time.
 */
abstract class AbsResolveTask(val taskInfo: PackageInfo2) {

    /**
     * Status codes are consumed by parseAndUpdate. Codes 1 and 3 delete the bundle and count as
     * handled, codes 2, 4 and 7 delete it and count as a failure, and only 6 goes on to the
     * version comparison. Repo status 1 makes handleItem parse the bundle, 2 keeps it, and 3
     * deletes it and queues it for removal.
     */
    companion object {
        private const val TAG = "AbsResolveTask"

        private const val STATUS_ERROR_INCOMPATIBLE = 1
        private const val STATUS_ERROR_SERVICE_ID = 2
        private const val STATUS_ERROR_OTHER = 3
        private const val STATUS_ERROR_NO_PATH = 4
        private const val STATUS_SUCCESS = 6
        private const val STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED = 7

        private const val REPO_STATUS_PENDING = 1
        private const val REPO_STATUS_RESOLVED = 2
        private const val REPO_STATUS_DISCARDED = 3

        /**
         * These are the fallback values passed to ConfigReader when a config key is missing or
         * does not parse.
         */
        private const val DEFAULT_SUPPORT_ENTRY = 0
        private const val DEFAULT_VERSION_CODE = 0L
        private const val DEFAULT_PLATFORM_VERSION = 0L

        /**
         * Used by checkResolveStatus to compare each feature listed in a service's feature control
         * against what the device reports through the application context.
         */
        @JvmStatic
        fun isFeatureSupported(featureName: String): Boolean {
            LogUtils2.debug(TAG, { "isFeatureSupported. featureName=$featureName" })
            val isSupported = SystemFeatureHelper.isFeatureSupported(
                featureName,
                AppContextHolder.instance.getContext()
            )
            LogUtils2.debug(TAG, { "isFeatureSupported. result=$isSupported" })
            return isSupported
        }

        /**
         * Returns a status code and appends parsed cards to outList only on success. A null
         * serviceId, a missing "card" object or a JSONException all end with an empty or null card
         * list, which gives STATUS_ERROR_OTHER. A non-empty list still gives
         * STATUS_ERROR_INCOMPATIBLE when the host check on its first card fails, and then outList
         * is left untouched.
         */
        @JvmStatic
        @Suppress("ComplexMethod", "TooGenericExceptionCaught")
        fun parseCardConfigJson(
            jsonContent: String,
            repoInfo: RepoInfo,
            configMap: HashMap<String, String>,
            outList: ArrayList<CardInfo2>
        ): Int {
            val serviceId = repoInfo.serviceId
            // Reads the same "phone-entry" key that checkResolveStatus stores as supportEntry,
            // with 0 as the fallback, and passes it to both the type filter and the card parser.
            val supportEntry = ConfigReader.parseInt(DEFAULT_SUPPORT_ENTRY, configMap["phone-entry"])
            var checkCardRes = STATUS_SUCCESS
            var currCardSet: ArrayList<CardInfo2>? = ArrayList()
            if (serviceId != null) {
                try {
                    val cardsObj = JSONObject(jsonContent)
                    val hostObj = cardsObj.optJSONObject("host")
                    val cardObj = cardsObj.optJSONObject("card")
                    if (cardObj == null) {
                        LogUtils2.info(
                            "parseCardConfigJson. The cardObj is null"
                        )
                    } else {
                        // Whitespace is stripped before splitting, so " a , b" becomes "a,b" and
                        // then ["a", "b"]. An absent "support" key gives [""], which
                        // filterSupportTypes then receives together with the entry and the repo's
                        // platformVersion.
                        val support = cardObj.optString("support").removeWhitespace()
                        val supportArr = support.split(",")
                        val typeSet =
                            supportArr.filterSupportTypes(supportEntry, repoInfo.platformVersion)
                        val notificationObj = cardObj.optJSONObject("notification")
                        currCardSet = JsonUtils2.parseCardInfos(
                            typeSet,
                            serviceId,
                            supportEntry,
                            hostObj,
                            cardObj,
                            notificationObj
                        )
                    }
                } catch (e: JSONException) {
                    LogUtils2.error("parseCardConfigJson catch JSONException, e=${e.message}")
                    currCardSet = null
                }
            }
            if (currCardSet == null || currCardSet.isEmpty()) {
                checkCardRes = STATUS_ERROR_OTHER
            } else {
                // Only the first card's minHostVersion is checked for the whole set. A null value
                // is passed on as Long.MAX_VALUE.
                val minPlatformVersion = currCardSet[0].minHostVersion
                if (isUpkCompatibleWithHost(
                        minPlatformVersion ?: Long.MAX_VALUE,
                        repoInfo.packageName.orEmpty()
                    )
                ) {
                    outList.addAll(currCardSet)
                } else {
                    checkCardRes = STATUS_ERROR_INCOMPATIBLE
                }
            }
            return checkCardRes
        }

        /**
         * Compares the stored hash with a fresh hash of the file at repoInfo.path. When the path
         * is null or empty, or points to a missing file or a directory, the computed hash stays
         * null, so the result is true only if the stored hash is also null.
         */
        @JvmStatic
        fun isFileHashMatch(repoInfo: RepoInfo): Boolean {
            val hash = repoInfo.hash
            var fileHash: String? = null
            val path = repoInfo.path
            if (!path.isNullOrEmpty()) {
                val file = File(path)
                if (file.exists()) {
                    if (file.isFile) {
                        fileHash = FileUtils.hashFile(file)
                    }
                }
            }
            return hash == fileHash
        }
    }

    /**
     * Set by refresh. When true, checkResolveStatus skips the local service and feature checks,
     * and isNewerVersion reports an update once it gets past its platform-version checks.
     */
    var forceUpdate = false
    /**
     * Reset to 0 by refresh. handleItem adds one when a repo record cannot be saved or when
     * parseAndUpdate returns false, and refresh enables the ApkInfo row only while it stays 0.
     */
    var failureCount = 0
    /**
     * The manager is fetched on first use, so building a task does not touch ApkInfoManager.
     */
    val cardManagerLazy =
        lazy { ApkInfoManager.getInstance() }
    val cardManager by cardManagerLazy
    /**
     * Filled by onPrepare and cleared at the start of each refresh. As a LinkedHashSet it keeps
     * insertion order and holds each distinct pair once.
     */
    val pendingRepos = LinkedHashSet<Pair<String, String>>()
    /**
     * Starts each run as all stored repos of the package. Entries whose serviceId resolves again
     * are removed, discarded repos are added, and whatever remains after the pending pass is
     * handed to UpkRemover.
     */
    val existingRepos = LinkedHashSet<RepoInfo>()

    /**
     * Called by refresh after the state reset and the ApkInfo insert, and before pendingRepos is
     * processed, so that is the point where pendingRepos gets filled.
     */
    abstract fun onPrepare()

    @Suppress("LongMethod", "ComplexMethod", "TooGenericExceptionCaught", "ReturnCount")
    fun checkResolveStatus(currRepoInfo: RepoInfo, configMap: HashMap<String, String>): Int {
        val strVersionCode = configMap["versionCode"] ?: return STATUS_ERROR_OTHER
        val serviceId = configMap["id"] ?: return STATUS_ERROR_OTHER
        val newVersionCode = ConfigReader.parseLong(DEFAULT_VERSION_CODE, strVersionCode)
        if (newVersionCode <= 0) return STATUS_ERROR_OTHER
        val localPkgName = currRepoInfo.packageName

        if (serviceId.isNotEmpty()) {
            if (!forceUpdate) {
                ApkInfoManager.getInstance()
                // Unless forceUpdate is set, the service id must already be known in the local
                // service store.
                val localServiceInfo = ApkInfoManager.serviceInfoService().findServiceById(serviceId)
                val localSupportFeatureControl = localServiceInfo?.supportFeatureControl
                val localApkPkg = localServiceInfo?.packageName
                if (localApkPkg.isNullOrEmpty()) {
                    LogUtils2.debug(TAG, VersionConfigLogSupplier(serviceId, 1))
                    return STATUS_ERROR_SERVICE_ID
                }
                // The stored service must belong to the same package as the bundle. For example,
                // an id registered for package A but found in a bundle from package B gives
                // STATUS_ERROR_SERVICE_ID.
                val isCandiCard = localApkPkg == localPkgName
                LogUtils2.debug(
                    TAG,
                    { "checkServiceId. id=$serviceId, pkg=$localPkgName, localPkg=$localApkPkg, isCandiCard=$isCandiCard" }
                )
                if (!isCandiCard) {
                    return STATUS_ERROR_SERVICE_ID
                }
                if (!localSupportFeatureControl.isNullOrBlank()) {
                    // Each parsed entry gets its featureName from the provider meta-data under its
                    // metaDataKey, and becomes "" when that key is absent.
                    val successStatusList = localServiceInfo!!.featureBeanParser(localSupportFeatureControl)

                    // resolve each feature name from the provider's meta-data
                    successStatusList.forEach { info ->
                        info.featureName =
                            taskInfo.resolvedInfo?.providerInfo?.metaData?.getString(info.metaDataKey) ?: ""
                    }

                    // These returns sit inside inline forEach lambdas, so they exit
                    // checkResolveStatus itself. An entry is rejected when it is enabled with no
                    // feature name, when it is enabled but the device lacks the feature, or when
                    // it is disabled but the device has the feature.
                    successStatusList.forEach { info ->
                        if (info.enable && info.featureName.isEmpty()) {
                            LogUtils2.warn(
                                TAG,
                                "id:$serviceId, $localPkgName:$localPkgName, metadata key: ${info.metaDataKey}, enable, " +
                                    "not find featureName"
                            )
                            return STATUS_ERROR_SERVICE_ID
                        } else if (info.enable && info.featureName.isNotEmpty() && !isFeatureSupported(info.featureName)) {
                            LogUtils2.warn(
                                TAG,
                                "id:$serviceId, pkgName:$localPkgName, featureName: " +
                                    "${info.featureName}, enable, not find feature"
                            )
                            return STATUS_ERROR_SERVICE_ID
                        } else if (!info.enable && info.featureName.isNotEmpty() && isFeatureSupported(info.featureName)) {
                            LogUtils2.warn(
                                TAG,
                                "id:$serviceId, pkgName:$localPkgName, featureName: " +
                                    "${info.featureName} ,disable,find feature"
                            )
                            return STATUS_ERROR_SERVICE_ID
                        }
                    }
                }
            } else {
                LogUtils2.debug(TAG, { "checkResolveStatus. forceUpdate, skip the local service check" })
            }

            // These values become the repo record's identity and versions. parseAndUpdate,
            // parseCardConfigJson and isNewerVersion read them afterwards from currRepoInfo, not
            // from configMap.
            currRepoInfo.versionCode = newVersionCode
            currRepoInfo.serviceId = serviceId
            currRepoInfo.url = configMap["url"]
            currRepoInfo.name = configMap["name"]
            currRepoInfo.action = configMap["action"]
            currRepoInfo.domain = configMap["domain"]
            // A missing "platform-version" becomes 0, and that value later sets the minimum host
            // version and the card subscribability limits.
            currRepoInfo.platformVersion = ConfigReader.parseLong(DEFAULT_PLATFORM_VERSION, configMap["platform-version"])
            val entryInValue = ConfigReader.parseInt(DEFAULT_SUPPORT_ENTRY, configMap["phone-entry"])
            currRepoInfo.supportEntry = entryInValue
            val oldSeedlingType = configMap["seedling-type"]
            currRepoInfo.seedlingType = oldSeedlingType
            currRepoInfo.useTemplate = configMap["use-template"]

            // A null platform version is treated as Long.MAX_VALUE here, so only the
            // limited-platform branch could still succeed.
            val minPlatformVersion = currRepoInfo.platformVersion ?: Long.MAX_VALUE
            // Decision table: with no stored list, or when the id is not in the list, a limited
            // platform succeeds only if minPlatformVersion < 3000000, and otherwise the host
            // version must be >= minPlatformVersion. A listed id, or a null id with a list
            // present, always uses the host comparison. Membership is a case-sensitive substring
            // test on the stored string. Example: on a limited platform, min 2500000 succeeds
            // whatever the host version, while min 3000000 gives status 7.
            val oldUpkList = SharedPrefs.getString("upk_white_config")
            val hostVersion = AppVersion.getHostVersion()
            val serviceIdNotMatting = currRepoInfo.serviceId
            LogUtils2.debug(TAG, { "checkResolveStatus. hostVersion=$hostVersion, serviceId=$serviceIdNotMatting, minPlatformVersion=$minPlatformVersion" })
            // in white list do not check platform version
            checkStatus@ return if (oldUpkList.isNullOrEmpty()) {
                if (PlatformUtils.isLimitedPlatform()) {
                    if (minPlatformVersion < 3000000L) {
                        STATUS_SUCCESS
                    } else {
                        STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                    }
                } else {
                    if (hostVersion < minPlatformVersion) {
                        STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                    } else {
                        STATUS_SUCCESS
                    }
                }
            } else {
                if (serviceIdNotMatting != null) {
                    if (oldUpkList.contains(serviceIdNotMatting, false)) {
                        if (hostVersion >= minPlatformVersion) {
                            STATUS_SUCCESS
                        } else {
                            STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                        }
                    } else {
                        if (PlatformUtils.isLimitedPlatform()) {
                            if (minPlatformVersion < 3000000L) {
                                STATUS_SUCCESS
                            } else {
                                STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                            }
                        } else {
                            if (hostVersion >= minPlatformVersion) {
                                STATUS_SUCCESS
                            } else {
                                STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                            }
                        }
                    }
                } else {
                    if (hostVersion >= minPlatformVersion) {
                        STATUS_SUCCESS
                    } else {
                        STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
                    }
                }
            }
        } else {
            // An empty id in config.json is rejected before any field is copied into the repo.
            LogUtils2.debug(TAG, SceneStateLog(6))
            return STATUS_ERROR_SERVICE_ID
        }
    }

    /**
     * Decides whether newRepoInfo with cards cardInfoSet should replace the stored localRepoInfo
     * of the same service. Any missing value becomes Long.MIN_VALUE, so a service with no stored
     * repo loses every "less than" comparison and gets replaced. The card schema versions are the
     * minHostVersion of the first stored card and of the first new card.
     */
    fun isNewerVersion(localRepoInfo: RepoInfo?, newRepoInfo: RepoInfo?, cardInfoSet: ArrayList<CardInfo2>): Boolean {
        val localApkInfoId = localRepoInfo?.serviceId
        val localVersionCode = localRepoInfo?.versionCode ?: Long.MIN_VALUE
        val newRepoVersionCode = newRepoInfo?.versionCode ?: Long.MIN_VALUE
        val localPlatformVersion = localRepoInfo?.platformVersion ?: Long.MIN_VALUE
        val newRepoPlatformVersion = newRepoInfo?.platformVersion ?: Long.MIN_VALUE

        // Ref.LongRef holders are passed to NeedUpdateLog, so the log supplier sees the values
        // assigned below.
        val tempLocalCardSchemaVersion = Ref.LongRef()
        tempLocalCardSchemaVersion.element = Long.MIN_VALUE
        val tempNewCardSchemaVersion = Ref.LongRef()
        tempNewCardSchemaVersion.element = Long.MIN_VALUE

        if (!localApkInfoId.isNullOrEmpty()) {
            val localCards = cardManager.cardInfoService().dao.getCardsByServiceId(localApkInfoId)
            tempLocalCardSchemaVersion.element = if (localCards.isNotEmpty()) {
                localCards.first().minHostVersion ?: Long.MIN_VALUE
            } else {
                Long.MIN_VALUE
            }
        }

        tempNewCardSchemaVersion.element = if (cardInfoSet.isNotEmpty()) {
            cardInfoSet.first().minHostVersion ?: Long.MIN_VALUE
        } else {
            Long.MIN_VALUE
        }

        LogUtils2.debug(
            TAG,
            NeedUpdateLog(
                newRepoInfo,
                localVersionCode,
                localPlatformVersion,
                tempLocalCardSchemaVersion,
                newRepoVersionCode,
                newRepoPlatformVersion,
                tempNewCardSchemaVersion
            )
        )
        // Without a platform version in the new bundle there is nothing to compare, so it is never
        // installed over or beside the stored one.
        if (Long.MIN_VALUE == newRepoPlatformVersion) {
            LogUtils2.infoTag(TAG, "tempPlatFormVersion is null")
            return false
        }

        // without fluid support, crossing the 2000000 platform boundary decides the result
        if (SystemFeatureHelper.isNoFluid) {
            LogUtils2.infoTag(
                TAG,
                "not support fluid feature:${newRepoPlatformVersion} ${localPlatformVersion}"
            )
            // Example: new 1500000 with local 2100000 returns true before the general rule runs,
            // and new 2100000 with local 1500000 returns false. A local value of Long.MIN_VALUE,
            // meaning nothing is stored, skips both cases.
            if (newRepoPlatformVersion < 2000000L) {
                if (localPlatformVersion >= 2000000L) {
                    return true
                }
            } else if (localPlatformVersion < 2000000L && localPlatformVersion != Long.MIN_VALUE) {
                return false
            }
        }

        // The comparison order is platform version, then card schema version, then version code,
        // and equal version codes count as an update. Example: local (100, 5, 10) against new
        // (100, 5, 10) gives true, new (100, 4, 20) gives false, and new (101, 0, 1) gives true.
        val isNeedUpdate =
            (forceUpdate || localPlatformVersion < newRepoPlatformVersion ||
                (localPlatformVersion == newRepoPlatformVersion && tempLocalCardSchemaVersion.element < tempNewCardSchemaVersion.element) ||
                (localPlatformVersion == newRepoPlatformVersion && tempLocalCardSchemaVersion.element == tempNewCardSchemaVersion.element && localVersionCode <= newRepoVersionCode))
        LogUtils2.debug(TAG, { "[checkNeedUpdate] isNeedUpdate=$isNeedUpdate" })
        return isNeedUpdate
    }

    /**
     * Stamps the update time on every card and saves them.
     * Returns true when all cards were inserted.
     */
    fun saveCards(cardInfoSet: ArrayList<CardInfo2>): Boolean {
        // map returns the same card instances, so the caller's list is stamped too. Every card in
        // one call gets the same timestamp.
        val updateTime = System.currentTimeMillis()
        val latestList = cardInfoSet.map { card ->
            card.timestamp = updateTime
            card
        }

        return with(cardManager.cardInfoService()) {
            val cardIds = dao.insertCards(ArrayList(latestList))
            cardIds.size == cardInfoSet.size
        }
    }

    /**
     * Success means the DAO returned a value greater than 0.
     */
    fun insertOrUpdateRepo(info: RepoInfo): Boolean {
        return with(cardManager.repoInfoService()) { dao.insertOrUpdate(info) > 0L }
    }

    /**
     * Parse files(config.json and card-config.json) from repoInfo upk file.
     * Then compare version and update card info to database.
     */
    @Suppress("LongMethod", "ComplexMethod", "ReturnCount")
    fun parseAndUpdate(repoInfo: RepoInfo): Boolean {
        // The initial NO_PATH value is what a null path reports, so such a repo takes the
        // delete-and-return-false branch below.
        var checkResult = STATUS_ERROR_NO_PATH
        val outCardList = ArrayList<CardInfo2>()
        val repoPath = repoInfo.path
        if (repoPath != null) {
            // When the bundle cannot be opened as a zip, its hash is recorded once in
            // ScanIoExceptionTracker with the package name and 0, under a lock on the tracker
            // class. An existing entry is left as is, and the result becomes STATUS_ERROR_OTHER.
            val repoZipFile = openZipFile(repoPath)
            if (repoZipFile == null) {
                LogUtils2.errorTag(
                    TAG,
                    "The upk file can't be open as ZipFile."
                )
                synchronized(ScanIoExceptionTracker::class.java) {
                    LogUtils2.debug(
                        "ScanIoExceptionUtil",
                        RepoStoreLog(repoInfo, 1)
                    )
                    if (ScanIoExceptionTracker.ioExceptionMap.containsKey(repoInfo.hash.orEmpty())) {
                        LogUtils2.debug(
                            "ScanIoExceptionUtil",
                            { "ioExceptionMap already has ${repoInfo.hash}" }
                        )
                    } else {
                        ScanIoExceptionTracker.ioExceptionMap[repoInfo.hash.orEmpty()] = Pair(repoInfo.packageName.orEmpty(), 0)
                    }
                }
                checkResult = STATUS_ERROR_OTHER
            } else {
                // use closes the zip on every path. A missing entry reads as an empty string, and
                // both raw JSON texts are kept on repoInfo before validation.
                repoZipFile.use { zipFile ->
                    LogUtils2.debug(TAG) { "read config.json" }
                    val configJsonStr =
                        FileUtilsKt.readZipEntryText(zipFile, "config.json").orEmpty()
                    val configMap = HashMap(JsonUtils2.parse(configJsonStr))
                    LogUtils2.debug(TAG) { "read assets/card-config.json" }
                    val cardConfigJsonStr =
                        FileUtilsKt.readZipEntryText(zipFile, "assets/card-config.json").orEmpty()
                    repoInfo.configJson = configJsonStr
                    repoInfo.cardConfigJson = cardConfigJsonStr
                    LogUtils2.debug(TAG, { "checkResolveStatus start" })
                    checkResult = checkResolveStatus(repoInfo, configMap)
                    LogUtils2.debug(TAG, { "checkResolveStatus. result=$checkResult" })
                    // Card parsing runs only after the config check passes, and its status
                    // replaces checkResult.
                    if (checkResult == STATUS_SUCCESS) {
                        LogUtils2.debug(TAG, { "parseCardConfigJson start" })
                        val parseCardRes = parseCardConfigJson(
                            cardConfigJsonStr,
                            repoInfo,
                            configMap,
                            outCardList
                        )
                        checkResult = parseCardRes
                    }
                }
            }
        }

        LogUtils2.debug(TAG, RepoInfoParseLog(repoInfo, 0))
        LogUtils2.debug(TAG, { "parseAndUpdate. checkResult=$checkResult" })
        // Every status except STATUS_SUCCESS ends here with the bundle file and its repo record
        // deleted. True means the bundle was dealt with and false makes handleItem count a
        // failure.
        when (checkResult) {
            STATUS_ERROR_INCOMPATIBLE,
            STATUS_ERROR_OTHER
            -> {
                LogUtils2.debug(TAG, { "parseAndUpdate. incompatible or malformed upk, delete it" })

                // delete the upk file
                deleteByPath(repoInfo.path)

                // drop the repo info; not counted as a failure
                return with(cardManager.repoInfoService()) {
                    dao.delete(repoInfo)
                    true
                }
            }
            STATUS_ERROR_SERVICE_ID,
            STATUS_ERROR_NO_PATH,
            STATUS_ERROR_SYSTEM_VERSION_LOWER_THAN_CONFIGURED
            -> {
                LogUtils2.debug(TAG, { "parseAndUpdate. check failed: $checkResult, delete the upk" })

                // delete the upk file
                deleteByPath(repoInfo.path)

                // delete repo info from database
                return with(cardManager.repoInfoService()) {
                    dao.delete(repoInfo)
                    false
                }
            }
        }
        // The lock on ApkInfoManager's class serializes comparing against and replacing the stored
        // records of a service among callers in this process.
        synchronized(ApkInfoManager::class.java) {
            LogUtils2.debug(TAG, com.oplus.ums.card.configuration.data.CardConfigMessageSupplier(repoInfo, 6))
            // The repos stored for this service are only logged here. The decision below uses the
            // single record from queryByServiceId.
            val repoInfoRepository = RepoInfoRepository()
            val serviceId = repoInfo.serviceId
            for (info in repoInfoRepository.queryAllByServiceId(serviceId ?: "")) {
                LogUtils2.debug(TAG, ConfigLogMessageSupplier(info, 6))
            }
            val latestRepoInfo = cardManager.repoInfoService().dao.queryByServiceId(repoInfo.serviceId ?: "")
            LogUtils2.debug(TAG, LocaleLogSupplier(latestRepoInfo, 6))
            val latestVersionCode = latestRepoInfo?.versionCode ?: Long.MIN_VALUE
            // A bundle that is not newer is dropped together with its record, and true is returned
            // so handleItem does not count it as a failure.
            if (!isNewerVersion(latestRepoInfo, repoInfo, outCardList)) {
                LogUtils2.debug(TAG, ValueLogSupplier(repoInfo, 9))
                // not newer than the stored version: delete this upk file
                deleteByPath(repoInfo.path)
                // delete repo info from database
                with(cardManager.repoInfoService()) { dao.delete(repoInfo) }
                return true
            }
            // remove the stored repo and cards of this service
            if (latestVersionCode != Long.MIN_VALUE) {
                LogUtils2.debug(TAG, { "parseAndUpdate. replace version $latestVersionCode with ${repoInfo.versionCode}" })
                LogUtils2.debug(TAG, CardConfigMessageSupplier(latestRepoInfo, 6))
                LogUtils2.debug(TAG, RepoStoreLog(repoInfo, 0))
                val newServiceId = repoInfo.serviceId
                if (newServiceId != null) {
                    cardManager.repoInfoService().dao.deleteByServiceId(newServiceId)
                    cardManager.cardInfoService().dao.deleteCardsByServiceId(newServiceId)
                }
                deleteByPath(latestRepoInfo?.path)
            }
            // fill card resources from the new upk file
            val newZipFile = openZipFile(repoInfo.path ?: "")
            if (newZipFile != null) {
                newZipFile.use { zipFile ->
                    for (card in outCardList) {
                        // Only cards with canSubscribed == 1 get resources. The resource map
                        // supplies previews, icons, name, description and group texts, and a key
                        // it lacks sets the field to null.
                        if (card.canSubscribed == 1) {
                            val resMap = CardResourceHelper.preUnzipCardResource(zipFile, card)
                            LogUtils2.debug(TAG, { "card resources: $resMap" })

                            card.preview = resMap["preview"]
                            card.darkPreview = resMap["darkPreview"]
                            val cardGroupInfo = card.group
                            if (cardGroupInfo != null) {
                                cardGroupInfo.groupIcon = resMap["groupIcon"]
                            }
                            card.loadingIcon = resMap["loadingIcon"]
                            card.name = resMap["name"]
                            card.desc = resMap["desc"]
                            val cardGroupInfos = card.group
                            if (cardGroupInfos != null) {
                                cardGroupInfos.groupTitle = resMap["groupTitle"]
                            }
                            // Subscribability limits: below 1001001 the card is always switched
                            // off, and at 1001001 or above a card of size 1, 2 or 3 is switched
                            // off while the version is below 2001000. Example: platform 2000000
                            // with size 2 gives 0, size 4 keeps 1, and platform 2001000 keeps 1.
                            val localPlatformVersion = repoInfo.platformVersion?.toLong()
                            if (localPlatformVersion != null) {
                                if (localPlatformVersion >= 1001001L) {
                                    val type = card.size
                                    if (3 == type || 1 == type || 2 == type) {
                                        if (localPlatformVersion < 2001000L) {
                                            card.canSubscribed = 0
                                        }
                                    }
                                } else {
                                    card.canSubscribed = 0
                                }
                            }
                        }
                    }
                }
                // The repo is marked resolved only after its cards are saved, and the IO failure
                // record is cleared only once the service register accepts the update.
                val isSaveSuccess = saveCards(outCardList)
                // The status is set to RESOLVED before the write, so the saved record is already
                // marked resolved. If saving the cards or the repo fails, the method logs and
                // returns false.
                if (isSaveSuccess) {
                    repoInfo.status = REPO_STATUS_RESOLVED
                    val isRepoUpSucc = insertOrUpdateRepo(repoInfo)
                    if (isRepoUpSucc) {
                        val updateSucc = ServiceRegisterMgr.registerRepo(repoInfo, outCardList)

                        LogUtils2.debug(TAG, { "updateCards ${repoInfo.serviceId}: $updateSucc" })
                        if (updateSucc) {
                            ScanIoExceptionTracker.removeRecord(repoInfo)
                        }
                        return updateSucc
                    }
                }
                LogUtils2.infoTag(TAG, "parseAndUpdate. insert CardInfo or updateRepoInfo failed.")
            }
            return false
        }
    }

    /**
     * Handles one found bundle. A stored repo with the same hash, a service id, a cached service
     * and a matching file hash is kept, and the duplicate file at itemInfo.path is deleted.
     * Otherwise any stored file is removed and a new PENDING record is built from itemInfo and
     * saved.
     */
    fun handleItem(itemInfo: ItemInfo, mTransType: String?, scene: Int) {
        val localRepoInfo = cardManager.repoInfoService()
            .dao.getByHash(itemInfo.hash)
        LogUtils2.debug(TAG, ItemCheckLog(localRepoInfo, itemInfo, this))
        LogUtils2.debug(TAG, CheckRepoInfoLog(itemInfo, mTransType.toString(), scene, localRepoInfo))
        var repoInfo: RepoInfo? = localRepoInfo
        val repoPath = itemInfo.path
        run {
            if (repoInfo != null) {
                val serviceId = repoInfo!!.serviceId
                if (serviceId != null && serviceId.length != 0) {
                    val serviceRepository = ApkInfoManager.serviceInfoService()

                    // local service cache contains and hash value match, no resolve upk file.
                    if (serviceRepository.findServiceById(serviceId) != null && isFileHashMatch(repoInfo!!)) {
                        LogUtils2.debug(TAG, { "verifyRepoUpkFile true pkg:${itemInfo.hostName},path:${itemInfo.path}" })
                        deleteByPath(repoPath)
                        // Leaving run here keeps repoInfo as the stored record, so its stored
                        // status decides what happens below.
                        return@run
                    }
                }
                LogUtils2.infoTag(TAG, "check exist RepoInfo but file verify fail")

                // the stored upk can't be used, delete its file.
                deleteByPath(repoInfo!!.path)
            }
            // The new record takes the item's hash, host name, path, transfer type and scene with
            // status PENDING. Service id and versions stay unset until checkResolveStatus fills
            // them.
            repoInfo = RepoInfo(itemInfo.hash, itemInfo.hostName, null, null, itemInfo.path, null, REPO_STATUS_PENDING, mTransType, scene)
            // save new repoInfo to database.
            val updateSucc = insertOrUpdateRepo(repoInfo!!)
            if (updateSucc) {
                LogUtils2.debug(TAG, ServiceInitializer(3))
            } else {
                LogUtils2.infoTag(
                    TAG,
                    "checkRepoInfo, insert or update repo failed"
                )
                repoInfo = null
            }
        }
        // A record that could not be saved counts as a failure, and its new file is deleted so it
        // is not left behind.
        if (repoInfo == null) {
            LogUtils2.debug(TAG, { "checkRepoInfo failed, delete the new upk" })

            // insert repo info into database failed, remove the new upk
            deleteByPath(repoPath)
            failureCount++
            return
        }

        // RESOLVED and successful PENDING repos remove any entry with the same serviceId from
        // existingRepos, so UpkRemover keeps it. DISCARDED repos are deleted and queued for
        // removal. A PENDING repo that fails to parse adds to failureCount.
        val upkStatus = repoInfo!!.status
        val existingRepo = existingRepos
        when (upkStatus) {
            REPO_STATUS_RESOLVED -> {
                LogUtils2.debug(TAG, { "handleItem. upk resolved, keep it" })
                LogUtils2.debug(TAG) { "mNeedRemoveUpkSet remove repoInfo = $repoInfo." }
                existingRepo.removeIf { it.serviceId == repoInfo!!.serviceId }
                LogUtils2.debug(TAG, { "mNeedRemoveUpkSet left $existingRepos." })
            }
            REPO_STATUS_DISCARDED -> {
                deleteByPath(repoInfo!!.path)
                existingRepo.add(repoInfo!!)
                LogUtils2.debug(TAG, { "mNeedRemoveUpkSet add discarded, left $existingRepos." })
            }
            REPO_STATUS_PENDING -> {
                val updateResult = parseAndUpdate(repoInfo!!)
                if (updateResult) {
                    LogUtils2.debug(TAG, { "parseAndUpdate success" })
                    LogUtils2.debug(TAG, { "mNeedRemoveUpkSet remove repoInfo = $repoInfo." })
                    existingRepo.removeIf { it.serviceId == repoInfo!!.serviceId }
                    LogUtils2.debug(TAG, { "mNeedRemoveUpkSet left $existingRepos." })
                } else {
                    LogUtils2.debug(TAG, HttpTaskSupplier(5))
                    failureCount++
                }
            }
        }
    }

    @Suppress("NestedBlockDepth")
    fun refresh(force: Boolean) {
        forceUpdate = force
        LogUtils2.debug(TAG, { "resolve. packageInfo=$taskInfo" })

        // Clearing these matters because handleItem and parseAndUpdate only add to or subtract
        // from them.
        pendingRepos.clear()
        existingRepos.clear()
        failureCount = 0

        // load the stored repos of this package
        existingRepos.addAll(
            cardManager.repoInfoService().dao.getAllByPackageName(taskInfo.packageName)
        )
        // save apk info into database, disabled until every item resolves
        cardManager.apkInfoService().dao.insert(
            ApkInfo(
                taskInfo.packageName,
                taskInfo.updateTime,
                0,
                taskInfo.versionCode,
                taskInfo.versionName
            )
        )

        onPrepare()

        // The sequence is lazy, and only toList below makes the two mapping steps run for each
        // pending pair, in insertion order.
        LogUtils2.debug(TAG, CacheLogLambda(this, 5))
        // handle repository service file, add file path and hash value to database.
        pendingRepos.asSequence()
            .map(WidgetTask(this, 2))
            .map(CardCallback2(this, 3))
            .toList()

        LogUtils2.debug(TAG, { "deleteUselessUpks. mNeedRemoveUpkSet=$existingRepos" })

        // What remains at this point are stored repos whose service was not resolved again in this
        // run, plus the discarded repos added by handleItem.
        UpkRemover.removeUpks(
            existingRepos.toList()
        )

        LogUtils2.debug(TAG, { "checkAllUpkFinished. mNeedRetryFailedCount: $failureCount." })

        // If the ApkInfo row cannot be read back, nothing is updated and the package stays
        // disabled.
        if (failureCount == 0) {
            val apkInfo = cardManager.apkInfoService().dao.getByPackageName(taskInfo.packageName)
            apkInfo?.enabled = 1
            apkInfo?.let {
                cardManager.apkInfoService().dao.update(it)
            }
        }
    }

    /**
     * Plain value holder pairing a name with the path of its main upk. As a data class, it
     * compares equal by both fields.
     */
    data class PackageItem(
        val name: String,
        val mainUpkPath: String
    )

    /**
     * Value object to storage service info form upk
     */
    data class RepositoryUpk(
        val id: String,
        val version: String,
        val path: String,
        val hostName: String
    )
}
