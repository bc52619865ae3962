/*
 * A content provider that serves card, service-package and per-service settings data to other
 * apps. query() matches each URI with uriMatcher and hands it to one private helper, which returns
 * a cursor; single values are wrapped by buildResultCursor. insert() routes settings writes to
 * updateNordeVia, which updates one entity and its linked entities, notifies observers and may
 * trigger a decision refresh. call() checks the caller's permission before dispatching named
 * methods: settings queries serialised to JSON through targetLanguage/targetLanguageList, scans,
 * version maps and revoking granted URIs. Helpers call CloudEntityManager.init() or
 * CloudEntityStore.init() before each DAO access, and that order is kept throughout.
 */
package com.garsatia.server.content.servicecore.provider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.UiEngine
import app.fileutil.IoUtils
import app.prefs.SharedPrefs
import app.repository.dao.RepoInfoRepository
import app.repository.dao.SafeServiceRepository
import app.timeslice.GsonUtil2
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import cardrepo.CardRepoSupport
import com.garsatia.server.card.support.shelf.ShelfCardConfigManager
import com.garsatia.server.common.utils.Constant
import com.garsatia.server.common.utils.LanguageUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import com.garsatia.server.common.utils.PreviewUtils
import com.garsatia.server.common.utils.SharedPrefsUtils as PreferenceUtil
import com.garsatia.server.content.scan.ApkScanner
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.servicecore.utils.PrivilegeHelper
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper
import com.garsatia.server.content.servicedeploy.CardResourceHelper
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import com.garsatia.server.decision.util.ServiceWhiteListChecker
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDaoSafe
import com.garsatia.server.repository.db.service_govern_db.dao.SafeRawQueryDao
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.support.CardInfoRepository
import com.garsatia.server.repository.util.NordeViaUtil
import com.oplus.garsatia.ums.headset.HeadsetStatusUtils
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.common.track.TrackUtil
import context.AppContextHolder
import fileutils.FileDeleteUtils
import fileutils.FileReadUtils
import garsatia.app.bean.Entrance
import feature.ApkScanFeature
import feature.EntryFeature
import feature.PermissionFeature
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

/**
 * onCreate does no setup, so each store or database is initialised inside the handler that uses
 * it, right before its first access.
 */
class ExternalProvider : ContentProvider() {

    /**
     * Taken from AppContextHolder when the provider is constructed, which is before the framework
     * attaches a context. It is used for preferences, the upk helper and change notifications.
     */
    private val application = AppContextHolder.getApplication()

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.oplus.garsatia.ums.statictis", GET_UPK_PACKAGE_PATH, MATCHER_CODE_UPK)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_INFO_PATH, MATCHER_CODE_CARD)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_INFO_PATH_NEW_CHANNEL, MATCHER_CODE_NEW_CHANNEL)
        addURI("com.oplus.garsatia.ums.statictis", "widget_info", MATCHER_CODE_WIDGET_INFO)
        addURI("com.oplus.garsatia.ums.statictis", GET_SERVICE_INFO_PATH, MATCHER_CODE_SERVICES)
        addURI("com.oplus.garsatia.ums.statictis", GET_SCAN_TIME, MATCHER_CODE_SCAN_TIME)
        addURI("com.oplus.garsatia.ums.statictis", GET_UPK_VERSION_CODE, MATCHER_CODE_UPK_VERSION)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_RESOURCE_WITH_LOCALE, MATCHER_CODE_CARD_RESOURCE)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_OVERVIEW_URI, MATCHER_CODE_CARD_OVERVIEW)
        addURI("com.oplus.garsatia.ums.statictis", GET_UI_ENGINE_VERSION, MATCHER_CODE_ENGINE_VERSION)
        addURI("com.oplus.garsatia.ums.statictis", GET_PERMISSION_PATH, MATCHER_CODE_PERMISSION)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_OPERATION, MATCHER_CODE_CARD_OPERATION)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_SUBSCRIBE, MATCHER_CODE_CARD_SUBSCRIBE)
        addURI("com.oplus.garsatia.ums.statictis", GET_CARD_CLOUD_CONFIG, MATCHER_CODE_CARD_CLOUD_CONFIG)
        addURI("com.oplus.garsatia.ums.statictis", IS_SUPPORT_ENTRANCE, MATCHER_CODE_ENTRY_TYPE)
        addURI("com.oplus.garsatia.ums.statictis", GET_INSERT_ADVICE_SETTINGS, MATCHER_CODE_INSERT_ADVICE_SETTINGS)
    }

    /**
     * Joins the elements into a parenthesised, comma-separated list. Strings are wrapped in single
     * quotes and other values use their string form, so listOf("a", 2) gives "('a',2)".
     */
    fun <T> Iterable<T>.buildArgs(): String {
        val result = StringBuilder("(")
        for (value in this) {
            when (value) {
                is String -> result.append("'$value',")
                else -> result.append("$value,")
            }
        }
        // Cuts the trailing comma left by the loop before closing the parenthesis.
        return "${result.substring(0, result.length - 1)})"
    }

    /**
     * Adjusts one settings entity in place before it is serialised for call(). It translates the
     * name into the app language and, when no translation exists, refreshes the name and icon from
     * the stored service entry. Overseas it may force serviceType to 1, and it clears or flips the
     * watch and headset bits of supportEntry. The same object is returned; a null entity or an
     * empty name is returned unchanged.
     */
    private fun targetLanguage(nordeViaEntity: NordeViaEntity?): NordeViaEntity? {
        var name = ""
        // name stays empty unless the entity exists and has a non-empty name, and an empty name
        // ends processing at the next check.
        if (nordeViaEntity != null && nordeViaEntity?.name != null && nordeViaEntity?.name!!.isNotEmpty()) {
            name = nordeViaEntity?.name!!
        }
        if (nordeViaEntity == null || name.isEmpty()) {
            LogUtil.warn(TAG, "query fluid cloud name data is empty")
            return nordeViaEntity
        }
        val applicationLanguage = LanguageUtil.getLanguage()
        // An empty result from getTargetText is taken to mean the name has no text for the current
        // language, which sends control to the refresh branch.
        val language = LanguageUtil.getTargetText(name, applicationLanguage)
        if (language.isNotEmpty()) {
            nordeViaEntity.name = language
            LogUtil.debug(TAG) { "target language fluid cloud name ${nordeViaEntity.name}" }
        } else {
            LogUtil.debug(TAG) { "not support language,check update..." }
            //(1)查询原子化表中数据
            if (nordeViaEntity.serviceType != 1) {
                // Entities with serviceType 1 skip the refresh. For the others the manager is
                // initialised before the repository lookup.
                CloudEntityManager.init()
                val serviceInfo = SafeServiceRepository().getEntityByServiceId(nordeViaEntity.serviceId.orEmpty())
                if (serviceInfo != null) {
                    val serviceExtraInfo = NordeViaUtil.getServiceResMap(serviceInfo)
                    LogUtil.debug("NordeViaUtil") { "serviceInfo = $serviceInfo, extraInfo = $serviceExtraInfo" }
                    val icons = serviceExtraInfo["icons"] ?: ""
                    val extraName = serviceExtraInfo["name"] ?: ""
                    // Only a non-empty name that differs from the current one is written back. The
                    // icon is replaced together with it, even when icons is empty, and the change
                    // is persisted so later queries read the new values.
                    if (extraName != nordeViaEntity.name && extraName.isNotEmpty()) {
                        LogUtil.debug("NordeViaUtil") { "fluid cloud name changed, update entity" }
                        nordeViaEntity.name = extraName
                        nordeViaEntity.icon = icons
                        CloudEntityStore.init()
                        CloudEntityStore.nordeViaDao().updateEntity(nordeViaEntity)
                    }
                    // Translates the possibly refreshed name; when that also fails, the
                    // untranslated name is kept.
                    val nameNew = LanguageUtil.getTargetText(nordeViaEntity.name ?: "", LanguageUtil.getLanguage())
                    if (nameNew.isNotEmpty()) {
                        nordeViaEntity.name = nameNew
                    }
                    LogUtil.debug("NordeViaUtil") { "target language name: $nameNew" }
                    // Overseas, a service whose refreshed data has no icon or no translated name
                    // is marked serviceType 1. updateEntity ran before this point, so this change
                    // reaches only the returned object and not the store.
                    if (RegionUtils.isOverseas() && (icons.isEmpty() || nameNew.isEmpty()) && nordeViaEntity.serviceType != 1) {
                        LogUtil.debug("NordeViaUtil") { "change serviceType 1:${nordeViaEntity.serviceId}" }
                        nordeViaEntity.serviceType = 1
                    }
                }
            }

        }
        // Overseas only, the service id is matched against the privilege config text. A hit forces
        // serviceType 1, again only on the returned object.
        if (RegionUtils.isOverseas()) {
            var value = SharedPrefs.getString("privilege_config")
            // With no stored config, PrivilegeHelper's bundled local privilege text is used
            // instead.
            if (value == null) {
                LogUtil.debug(TAG) { "sp privilegeInfo is empty use local " }
                value = PrivilegeHelper.localPrivilege
                // the missing config is reported only once
                if (!PrivilegeHelper.hasReported.get()) {
                    PrivilegeHelper.hasReported.set(true)
                    TrackUtil.trackEvent(
                        AppContextHolder.getApplication(),
                        "static_manager_error",
                        mapOf("reason" to "sp privilegeInfo is empty", "info" to "sp privilegeInfo is empty")
                    )
                }
            }
            // Matching is String.contains on the raw config text, not a parsed list of ids.
            if (nordeViaEntity.serviceId?.let { value.contains(it) } == true && nordeViaEntity.serviceType != 1) {
                LogUtil.info(TAG, "change serviceType 1:${nordeViaEntity.serviceId}")
                nordeViaEntity.serviceType = 1
            }
        }
        // XOR flips bit 11 (value 2048), so it clears the watch bit only when that bit is set. For
        // example, 2176 (2048 + 128) becomes 128.
        if (EntryFeature.isWatchEntryDisabled(nordeViaEntity.supportEntry, nordeViaEntity.serviceId)) {
            nordeViaEntity.supportEntry = nordeViaEntity.supportEntry xor ENTRY_WATCH
        }
        val supportEntry = nordeViaEntity.supportEntry
        // Without a headset service, the headset bit (128) is flipped when it is set or when
        // supportEntry is 0. For 130 (128 + 2) this gives 2, and for 0 the XOR gives 128. Negative
        // values are left alone.
        if (supportEntry >= 0 && ((supportEntry and ENTRY_HEADSET) == ENTRY_HEADSET || supportEntry == 0)
            && !HeadsetStatusUtils.hasHeadsetService()
        ) {
            nordeViaEntity.supportEntry = nordeViaEntity.supportEntry xor ENTRY_HEADSET
        }
        return nordeViaEntity
    }

    /**
     * Drops entities whose ids overlap with others in the same list, then runs every remaining
     * entity through targetLanguage. The result is typed Any? because it only goes to
     * toExposeJson. A null list gives null and an empty list gives an empty list.
     */
    private fun targetLanguageList(optList: List<NordeViaEntity>?): Any? {
        LogUtil.info("AddNewFluidServiceUtil", "[getFilterService] list = $optList")
        var filteredList = optList
        if (optList != null && optList.isNotEmpty()) {
            val serviceIds = optList.map { it.serviceId }.toSet()
            val removedIds = LinkedHashSet<String>()
            // Fixed pairs: when the first id of a pair is present, its partner id is removed from
            // the result.
            val containsFirst = serviceIds.contains("268451922")
            if (serviceIds.contains("268451923")) {
                removedIds.add("536878801")
                LogUtil.debug("AddNewFluidServiceUtil") { "[getFilterService] filter 536878801" }
            }
            if (containsFirst) {
                removedIds.add("536878737")
                LogUtil.debug("AddNewFluidServiceUtil") { "[getFilterService] filter 536878737" }
            }
            // Group pruning needs at least two entities, since a single entity cannot collide with
            // another.
            if (optList.size >= 2) {
                for (group in Constant.codeGroups) {
                    if (group.isNotEmpty()) {
                        // For a group [A, B, C] where the list holds C and B, existIds is [C, B],
                        // keepId is B (earlier in the group) and C is removed.
                        val existIds = group.filter { serviceIds.contains(it) }
                        if (existIds.size >= 2) {
                            // keep the id that comes first in its group, drop the others
                            val keepId = existIds.minByOrNull { group.indexOf(it) }
                            val filterIds = existIds.filter { it != keepId }
                            removedIds.addAll(filterIds)
                            LogUtil.debug("AddNewFluidServiceUtil") {
                                "[getFilterService] keep $keepId of $group, exist $existIds, filter $filterIds"
                            }
                        }
                    }
                }
            }
            // The list is replaced only when something was removed; otherwise the original list is
            // passed on.
            if (removedIds.isNotEmpty()) {
                val listAfterFilter = optList.filter { !removedIds.contains(it.serviceId) }
                LogUtil.info("AddNewFluidServiceUtil", "[getFilterService] listAfterFilter = $listAfterFilter")
                filteredList = listAfterFilter
            }
        } else {
            LogUtil.warn("AddNewFluidServiceUtil", "[getFilterService] list is null or empty!")
        }
        // Each entity is changed in place by targetLanguage, so the returned elements are the same
        // objects as those in the input.
        return filteredList?.map { item ->
            targetLanguage(item)
        }
    }

    /**
     * Returns a one-column 'scan_time' cursor holding the stored value, with 0 as the default when
     * nothing was saved.
     */
    private fun executeCodeScanTime(): Cursor? {
        val st = PreferenceUtil.getValue(application, "scan_time", 0L)
        return buildResultCursor("scan_time", st)
    }


    /**
     * Passes the caller's projection, selection, arguments and sort order straight to
     * CardInfoRepository. It logs the serviceIds found and returns the cursor positioned on its
     * first row. callingPackage is used only for logging.
     */
    @SuppressLint("Range")
    private fun executeCodeCard(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
        callingPackage: String?
    ): Cursor? {
        LogUtil.info(TAG, "[UMS.Seedling] query card info, callingPackage=$callingPackage")
        return CardInfoRepository.instance.queryCardInfo(
            projection,
            selection,
            selectionArgs,
            sortOrder
        ).run {
            printContent(this)
            this
        }
    }

    /**
     * Walks the whole cursor to gather the distinct serviceId values for one log line, then
     * rewinds it. An empty cursor is not walked, and null is ignored.
     */
    private fun printContent(data: Cursor?) {
        data?.let {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex("serviceId")
                val set = HashSet<String?>().also { set ->
                    while (!it.isAfterLast) {
                        set.add(it.getString(index))
                        it.moveToNext()
                    }
                }
                LogUtil.info(TAG, "printContent serviceIdHashSet: $set")
            }
            // The walk leaves the cursor after its last row, so it is moved back to the first row
            // before the caller reads it.
            data.moveToFirst()
        }
    }

    /**
     * Builds a SELECT on the seedling_info table from the caller's arguments. With a null
     * projection the builder selects '*'. The arguments stay bound parameters of the query rather
     * than being inlined into it.
     */
    private fun executeCodeServices(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        LogUtil.info(TAG, "query services")
        val query = SupportSQLiteQueryBuilder.builder("seedling_info").apply {
            columns(projection)
            selection(selection, selectionArgs)
            orderBy(sortOrder)
        }.create()
        return rawQuery(query)
    }

    /**
     * Answers upk/<serviceId> with the package file cursor from UpkProvideHelper. The version
     * comes from the 'version' query parameter. When that is missing, the sources are tried in
     * this order, and the first non-null version wins: the preview result (only when preview
     * access mode is 'on'), the cloud result, the first scene result, then the system result.
     */
    private fun executeCodeUpk(
        uri: Uri,
        callingPackage: String?
    ): Cursor? {
        val serviceId = uri.pathSegments[1]
        var versionCode = uri.getQueryParameter(PARAM_KEY_VERSION)
        // callingPackage is null when query() could not resolve the caller, and such requests
        // return null.
        if (serviceId.isNullOrEmpty() || callingPackage.isNullOrEmpty()) {
            LogUtil.info(TAG, "query upk failed: invalid params")
            return null
        }

        if (versionCode == null) {
            LogUtil.info(TAG, "version code is null")
            if (PreviewUtils.getInstance().accessMode == "on") {
                LogUtil.info(TAG, "find in previewResultDao")
                val previewResultEntity = PreviewResultDaoSafe().findByServiceId(serviceId)
                previewResultEntity?.version?.let {
                    // toLong().toString() turns the stored version into a whole-number string
                    // before it is passed on as text.
                    versionCode = it.toLong().toString()
                }
            }

            if (versionCode == null) {
                LogUtil.info(TAG, "find in resultDao")
                CloudEntityManager.init()
                val resultEntity = CloudEntityManager.resultDao().getByServiceId(serviceId)
                resultEntity?.version?.let {
                    versionCode = it.toLong().toString()
                }
            }

            if (versionCode == null) {
                LogUtil.info(TAG, "find in SceneDecisionResultDao")
                CloudEntityManager.init()
                // Only the first scene result of the service is used, even if there are several.
                val sceneResultEntity = CloudEntityManager.sceneResultDao.findAllByServiceId(serviceId)?.firstOrNull()
                sceneResultEntity?.version?.let {
                    versionCode = it.toLong().toString()
                }
            }

            if (versionCode == null) {
                LogUtil.info(TAG, "find in system result...")
                CloudEntityManager.init()
                val systemResultEntity = CloudEntityManager.systemResultDao().getSystemResultById(serviceId)
                systemResultEntity?.version?.let {
                    versionCode = it.toLong().toString()
                }
            }

            LogUtil.info(TAG, "serviceId=$serviceId, version code is $versionCode")
        }
        LogUtil.info(TAG, "query upk($serviceId) from $callingPackage")
        // versionCode can still be null here when none of the sources had a version.
        return UpkProvideHelper.getUpkFileNew(application, serviceId, versionCode, callingPackage)
    }

    /**
     * Answers upk_version/<serviceId> with a 'result' cursor holding the stored service entry's
     * versionCode, or -1 when there is no entry. The value is never null, so a cursor is always
     * returned.
     */
    private fun executeCodeAldeVik(uri: Uri): Cursor? {
        val serviceId = uri.pathSegments[1]
        val upkServiceId = uri.pathSegments[1]
        CloudEntityManager.init()
        val serviceInfo = SafeServiceRepository().getEntityByServiceId(upkServiceId)
        val version = serviceInfo?.versionCode ?: -1L
        LogUtil.info(TAG, "query upk($serviceId) version.\n find upk version:$version")
        return buildResultCursor("result", version)
    }

    /**
     * Returns a fixed one-row cursor ('INTERNET', 1, 1) under the columns permission, rank and
     * status. Nothing is checked at runtime.
     */
    private fun executePermission(): Cursor? {
        LogUtil.info(TAG, "check ums android permissions.")
        val cursor = MatrixCursor(arrayOf(KEY_PERMISSION, KEY_RANK, KEY_STATUS))
        cursor.addRow(arrayOf(VALUE_PERMISSION_NAME, VALUE_PERMISSION_RANK_UNIMPORTANT, VALUE_PERMISSION_GRANTED))
        return cursor
    }


    /**
     * Reads one localised string for a card. It finds the RepoInfo whose package name equals the
     * path's id and opens its file as a zip. It reads i18n/<language>-<COUNTRY>.json, falling back
     * to i18n/en-US.json, and returns strings[targetResource]. Every failure leaves result empty,
     * so the client gets a cursor holding "" rather than null.
     */
    private fun executeCodeCardResource(uri: Uri): Cursor? {
        val serviceId = uri.pathSegments[1]
        // A missing targetResource becomes an empty key, for which JSONObject.optString returns
        // "".
        val targetResource = uri.getQueryParameter(TARGET_RES) ?: ""
        var result = ""
        LogUtil.info(
            "CardResourceHelper",
            "getCardResourceWithLocale, serviceId: $serviceId, targetResource: $targetResource"
        )
        val repoInfo = RepoInfoRepository().getByPackageName(serviceId)?.firstOrNull()
        if (repoInfo == null) {
            LogUtil.warn("CardResourceHelper", "doesn't exist RepoInfo with serviceId: $serviceId")
        } else {
            val path = repoInfo.path
            if (path == null) {
                LogUtil.warn("CardResourceHelper", "the RepoInfo with serviceId: $serviceId has no path")
            } else {
                val zipFile = FileDeleteUtils.openZipFile(File(path))
                if (zipFile == null) {
                    LogUtil.warn("CardResourceHelper", "the RepoInfo with serviceId: $serviceId has an invalid file.")
                } else {
                    // Only the first locale of the configuration is used. zh_CN gives
                    // i18n/zh-CN.json; a locale without a country, such as fr, gives
                    // i18n/fr-.json, which falls back to en-US when absent.
                    val locale = AppContextHolder.getApplication().resources.configuration.locales.get(0)
                    val exactLocaleFileName = "i18n/${locale.language}-${locale.country}.json"
                    try {
                        val entry = zipFile.getEntry(exactLocaleFileName) ?: zipFile.getEntry("i18n/en-US.json")
                        LogUtil.info(
                            "CardResourceHelper",
                            "exactLocaleFileName: $exactLocaleFileName, using locale: ${entry?.name}"
                        )
                        val inputStream = entry?.let { zipFile.getInputStream(it) }
                        val content = inputStream?.let { FileReadUtils.readInputStream(it) }
                        if (!content.isNullOrEmpty()) {
                            // A file without a 'strings' object leaves result empty.
                            JSONObject(content).optJSONObject("strings")?.optString(targetResource)?.let {
                                result = it
                            }
                        }
                    } catch (e: IOException) {
                        LogUtil.error("CardResourceHelper", "getCardResourceWithLocale catch IOException: ${e.message}")
                    } catch (e: JSONException) {
                        LogUtil.error("CardResourceHelper", "getCardResourceWithLocale catch JSONException, e:${e.message}")
                    } finally {
                        IoUtils.closeQuietly(zipFile)
                    }
                    LogUtil.info("CardResourceHelper", "getCardResourceWithLocale, result: $result")
                }
            }
        }
        LogUtil.info(TAG, "query card resource with locale, serviceId: $serviceId, target resource: $targetResource, result with locale: $result")
        return buildResultCursor(KEY_RESULT, result)
    }

    /**
     * Returns the UI engine version under the 'result' column.
     */
    private fun executeUIEngineVersion(): Cursor? {
        return buildResultCursor(KEY_RESULT, UiEngine.getVersion())
    }



    /**
     * Returns every card row from the repository, ignoring projection, selection and sort order.
     */
    private fun queryNewChannelCards(): Cursor? {
        LogUtil.info(TAG, "queryNewChannelCards")
        return CardInfoRepository.instance.queryAll()
    }

    /**
     * Copies each card row into a new cursor with the same column names, translating name, desc
     * and groupTitle into the current language. The row is built in a fixed order of twelve
     * values. queryCardRows must therefore return exactly these twelve columns in this order, or
     * addRow rejects the row or shifts the values.
     */
    private fun queryWidgetInfo(): Cursor? {
        LogUtil.info(TAG, "queryWidgetInfo")
        CloudEntityManager.init()
        // The manager is initialised before the repository reads its card rows.
        return CardInfoRepository.instance.source.queryCardRows().run {
            val iServiceId = getColumnIndex("serviceId")
            val iPackageName = getColumnIndex("packageName")
            val iComponentName = getColumnIndex("componentName")
            val iDisplayArea = getColumnIndex("displayArea")
            val iName = getColumnIndex("name")
            val iDesc = getColumnIndex("desc")
            val iPreview = getColumnIndex("preview")
            val iSize = getColumnIndex("size")
            val iGroupTitle = getColumnIndex("groupTitle")
            val iServiceCategory = getColumnIndex("serviceCategory")
            val iSupportActiveUpdate = getColumnIndex("supportActiveUpdate")
            val iMinActiveUpdate = getColumnIndex("minActiveUpdateInterval")
            val matrixCursor = MatrixCursor(columnNames)
            val language = LanguageUtil.getLanguage()
            // use closes the source cursor after copying, even on an exception; the returned
            // MatrixCursor holds copies of the values.
            use {
                while (it.moveToNext()) {
                    val serviceId = it.getString(iServiceId)
                    // isNull keeps SQL NULL as null, so it does not become 0 or an empty string in
                    // the copy.
                    val packageName = if (it.isNull(iPackageName)) null else it.getString(iPackageName)
                    val componentName = if (it.isNull(iComponentName)) null else it.getString(iComponentName)
                    val displayArea = if (it.isNull(iDisplayArea)) null else it.getInt(iDisplayArea)
                    // A null name, desc or groupTitle is turned into "" before translation.
                    val nameResult = LanguageUtil.getTargetText((if (it.isNull(iName)) null else it.getString(iName)) ?: "", language)
                    val descResult = LanguageUtil.getTargetText((if (it.isNull(iDesc)) null else it.getString(iDesc)) ?: "", language)
                    val preview = if (it.isNull(iPreview)) null else it.getString(iPreview)
                    // size and the three flag or interval columns are read with getInt directly,
                    // without a null check.
                    val size = it.getInt(iSize)
                    val groupTitle = LanguageUtil.getTargetText((if (it.isNull(iGroupTitle)) null else it.getString(iGroupTitle)) ?: "", language)
                    val iServiceCategoryResult = it.getInt(iServiceCategory)
                    val iSupportActiveUpdateResult = it.getInt(iSupportActiveUpdate)
                    val iMinActiveUpdateResult = it.getInt(iMinActiveUpdate)
                    matrixCursor.addRow(
                        arrayOf(
                            serviceId,
                            packageName,
                            componentName,
                            displayArea,
                            nameResult,
                            descResult,
                            preview,
                            size,
                            groupTitle,
                            iServiceCategoryResult,
                            iSupportActiveUpdateResult,
                            iMinActiveUpdateResult
                        )
                    )
                }
            }
            matrixCursor
        }
    }

    /**
     * Initialises the cloud manager before running the built query through SafeRawQueryDao. The
     * SQL is logged first.
     */
    private fun rawQuery(query: SupportSQLiteQuery): Cursor? {
        LogUtil.info(TAG, "rawQuery: ${query.sql}")
        CloudEntityManager.init()
        return SafeRawQueryDao().rawQuery(query)
    }

    /**
     * Wraps one value in a one-row, one-column cursor named key; for example ("result", 5L) gives
     * a single row [5]. A null value gives a null cursor, so a source that has nothing returns
     * null to the client.
     */
    private fun buildResultCursor(key: String, value: Any?): Cursor? {
        if (value == null) return null
        return MatrixCursor(arrayOf(key)).apply {
            addRow(arrayOf(value))
        }
    }

    /**
     * Grants the overview URI permission with the flag true and returns the string form of the
     * call's result under 'result'.
     */
    private fun executeCodeOverview(): Cursor? {
        return buildResultCursor(
            KEY_RESULT,
            CardResourceHelper.grantOverviewUriPermission(application, true).toString()
        )
    }



    /**
     * Strips the 'package:' prefix, so "package:a.b" gives "a.b". null or any text without the
     * prefix gives null, which makes scanSingle return null to its caller.
     */
    private fun parsePkg(callingPkg: String?): String? {
        return if (callingPkg?.startsWith(PKG_PREFIX) == true) {
            callingPkg.substring(PKG_PREFIX.length, callingPkg.length)
        } else {
            null
        }
    }

    /**
     * No MIME types are advertised; every URI returns null.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Reports success without work; stores are initialised later, inside the handlers.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Resolves the caller first, then dispatches on the match code.
     */
    @SuppressLint("Range")
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        var callingPackage: String? = null
        // getCallingPackage can throw SecurityException when the reported package does not belong
        // to the calling uid. runCatching lets the query go on with a null package, and the upk
        // branch then returns null.
        runCatching {
            callingPackage = this.callingPackage
            LogUtil.info(TAG, "query uri: $uri, callPackage: $callingPackage")
        }.onFailure {
            LogUtil.warn(TAG, "query uri: $uri, callPackage fail, e = $it")
        }
        return when (uriMatcher.match(uri)) {
            MATCHER_CODE_UPK -> executeCodeUpk(uri, callingPackage)
            MATCHER_CODE_CARD -> {
                LogUtil.info(TAG, "query all of the cards")
                executeCodeCard(projection, selection, selectionArgs, sortOrder, callingPackage)
            }
            MATCHER_CODE_NEW_CHANNEL -> queryNewChannelCards()
            MATCHER_CODE_WIDGET_INFO -> queryWidgetInfo()
            MATCHER_CODE_SERVICES -> executeCodeServices(
                projection,
                selection,
                selectionArgs,
                sortOrder
            )
            MATCHER_CODE_SCAN_TIME -> executeCodeScanTime()
            MATCHER_CODE_UPK_VERSION -> executeCodeAldeVik(uri)
            MATCHER_CODE_CARD_RESOURCE -> executeCodeCardResource(uri)
            MATCHER_CODE_CARD_OVERVIEW -> executeCodeOverview()
            MATCHER_CODE_ENGINE_VERSION -> executeUIEngineVersion()
            MATCHER_CODE_PERMISSION -> executePermission()
            MATCHER_CODE_CARD_OPERATION -> getCardOperations()
            MATCHER_CODE_CARD_SUBSCRIBE -> queryCardSubscribeService(selectionArgs)
            MATCHER_CODE_CARD_CLOUD_CONFIG -> getCardCloudConfig()
            else -> throw RemoteException("Permission denied, can not match query uri")
        }
    }

    /**
     * Returns the stored card cloud config under 'result', or null when nothing is stored.
     */
    private fun getCardCloudConfig(): Cursor? {
        val config = SharedPrefs.getString("card_cloud_config")
        LogUtil.debug(TAG) { "getCardCloudConfig:$config" }
        return buildResultCursor(KEY_RESULT, config)
    }

    /**
     * Sets the shelf manager's operation callback before reading, so the store reports through
     * CardRepoSupport. It then returns one (serviceId, operation) row per stored operation, or
     * null when there are none. The two added values must stay in the order of OPERATION_COLUMNS.
     */
    private fun getCardOperations(): Cursor? {
        ShelfCardConfigManager.operationCallback = CardRepoSupport.operationCallback
        val operations = ShelfCardConfigManager.operationStore.getOperations()
        LogUtil.info("CardRepoSupport", "subscribeCardOperations, optInfoList:$operations")
        return if (operations.isNotEmpty()) {
            MatrixCursor(CardRepoSupport.OPERATION_COLUMNS).apply {
                operations.forEach { op ->
                    addRow(arrayListOf<Any?>().apply {
                        add(op.serviceId)
                        add(op.operation)
                    })
                }
            }
        } else null
    }

    /**
     * selectionArgs carry the service ids to check. runBlocking holds the binder thread until
     * discovery finishes. Supported ids become (serviceId, supportSize) rows, and ids that failed
     * are reported in the cursor extras. Any exception is logged and turns into a null cursor.
     */
    private fun queryCardSubscribeService(selectionArgs: Array<out String>?): Cursor? {
        LogUtil.info(TAG, "into  queryCardSubscribeService")
        if (selectionArgs == null) {
            return null
        }
        val supportedResult = MatrixCursor(arrayOf("serviceId", "supportSize"))
        return kotlin.runCatching {
            val errorList = arrayListOf<String>()
            val result = runBlocking {
                SeedlingDiscoverUtils.findSeedlingByServiceIds(serviceIds = selectionArgs.toList(), errorIds = errorList)
            }
            LogUtil.info(TAG, "queryCardSubscribeService result: ${result.map { it.serviceId }}")
            result.forEach {
                supportedResult.addRow(arrayOf(it.serviceId, it.supportSize))
            }
            LogUtil.info(TAG, "queryCardSubscribeService errorIds: $errorList")
            if (errorList.isNotEmpty()) {
                // A cursor's default extras is the shared Bundle.EMPTY, so it is copied and the
                // copy is set back instead of being written into.
                val bundle = supportedResult.extras
                val clone = Bundle(bundle)
                // The failed ids are joined by commas; for example, ["a", "b"] is stored as "a,b".
                clone.putString(KEY_CLOUD_ERROR_IDS, errorList.joinToString(","))
                supportedResult.extras = clone
            }
            supportedResult
        }.onFailure {
            LogUtil.info(TAG, "queryCardSubscribeService failed: ${it.message}")
        }.getOrNull()
    }

    /**
     * The services branch stores nothing and only reports success: uri/0 when values are present,
     * otherwise null. Settings writes go to updateNordeVia, and other paths throw RemoteException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return when (uriMatcher.match(uri)) {
            MATCHER_CODE_SERVICES -> {
                LogUtil.info(
                    TAG,
                    "[UMS.Seedling] insert service info, callingPackage=$callingPackage, serviceId=${values?.getAsString("serviceId")}"
                )
                if (values != null) ContentUris.withAppendedId(uri, 0L) else null
            }
            MATCHER_CODE_INSERT_ADVICE_SETTINGS -> updateNordeVia(uri, values)
            else -> throw RemoteException("Permission denied, can not match insert uri")
        }
    }

    /**
     * Applies closeEntry and/or serviceSwitch to one settings entity and its linked entities. The
     * result is encoded in the returned uri: id -1 for failure or no change, id 0 for success.
     * Writes go to the main entity first, then to the linked ones. Observers are notified after
     * that, and only a closeEntry change can then trigger a decision refresh.
     */
    private fun updateNordeVia(uri: Uri, values: ContentValues?): Uri {
        val serviceId = values?.getAsString("serviceId")
        if (serviceId == null || serviceId.isEmpty()) {
            LogUtil.error(TAG, "updateNordeVia, update fluid cloud param serviceId not be empty")
            return ContentUris.withAppendedId(uri, -1L)
        }
        // ContentValues.getAsInteger returns null when a key is missing or cannot be converted,
        // and that is treated as "not sent".
        val closeEntry = values?.getAsInteger("closeEntry")
        val serviceSwitch = values?.getAsInteger("serviceSwitch")
        LogUtil.info(TAG, "updateNordeVia, update fluid cloud serviceId $serviceId, closeEntry $closeEntry, serviceSwitch $serviceSwitch")
        if (closeEntry == null && serviceSwitch == null) {
            LogUtil.error(TAG, "updateNordeVia, update fluid cloud param no modified value")
            return ContentUris.withAppendedId(uri, -1L)
        }
        CloudEntityStore.init()
        val nordeViaDao = CloudEntityStore.nordeViaDao()
        // The main entity is loaded before the linked ones, but its null check comes after the
        // linked lookup and the logging.
        val nordeViaEntity = nordeViaDao.findByServiceId(serviceId)
        // entities of the services linked to this one get the same switches
        val nordeViaEntities: List<NordeViaEntity>? = when {
            // For the primary and secondary sets only the first other id is linked. For a
            // whitelisted id, every other id of the first group that contains it is loaded in one
            // query.
            Constant.typeCodesPrimary.contains(serviceId) ->
                Constant.typeCodesPrimary.firstOrNull { it != serviceId }
                    ?.let { nordeViaDao.findByServiceId(it) }
                    ?.let { listOf(it) }
            Constant.typeCodesSecondary.contains(serviceId) ->
                Constant.typeCodesSecondary.firstOrNull { it != serviceId }
                    ?.let { nordeViaDao.findByServiceId(it) }
                    ?.let { listOf(it) }
            ServiceWhiteListChecker.isInWhiteList(serviceId) ->
                Constant.codeGroups.firstOrNull { it.contains(serviceId) }
                    ?.filter { it != serviceId }
                    ?.let { if (it.isNotEmpty()) nordeViaDao.findByServiceIds(it) else null }
            else -> null
        }
        LogUtil.debug("AddNewFluidServiceUtil") { "[getFilterService] serviceId = $serviceId, nordeViaEntities = $nordeViaEntities" }
        LogUtil.warn(TAG, "[updateNordeVia] nordeViaEntities:$nordeViaEntities")
        if (nordeViaEntity == null) {
            LogUtil.error(TAG, "updateNordeVia, update fluid cloud entity does not exist")
            return ContentUris.withAppendedId(uri, -1L)
        }else {
            // A request that would change nothing returns -1 before any field is touched.
            returnUri(closeEntry, serviceSwitch, uri, nordeViaEntity)?.let { return it }
            // A closeEntry of 0 or more is set on the entity and on every linked entity. A
            // negative closeEntry fails before serviceSwitch is examined. isCheckStatus records
            // whether closeEntry was applied.
            val isCheckStatus = if (closeEntry != null && closeEntry >= 0) {
                nordeViaEntity.closeEntry = closeEntry
                nordeViaEntities?.forEach {
                    it.closeEntry = closeEntry
                }
                true
            } else if (closeEntry != null) {
                LogUtil.error(TAG, "updateNordeVia, closeEntry the param value is unreasonable")
                return ContentUris.withAppendedId(uri, -1L)
            } else false
            // serviceSwitch accepts only 0 or 1. Any other value returns -1; closeEntry may
            // already be set on the objects in memory, but nothing has been written yet.
            serviceSwitch?.let {
                when (it) {
                    0, 1 -> {
                        nordeViaEntity.serviceSwitch = serviceSwitch
                        nordeViaEntities?.forEach {
                            it.serviceSwitch = serviceSwitch
                        }
                    }
                    else -> {
                        LogUtil.warn(TAG, "updateNordeVia, update fluid cloud service switch not support")
                        return ContentUris.withAppendedId(uri, -1L)
                    }
                }
            }
            // updateEntity below 0 counts as failure. If a linked write fails after this one
            // succeeded, the earlier writes stay in place and -1 is returned.
            if (nordeViaDao.updateEntity(nordeViaEntity) < 0) {
                LogUtil.error(TAG, "updateNordeVia, update fluid cloud fail,serviceId is $serviceId")
                return ContentUris.withAppendedId(uri, -1L)
            }
            nordeViaEntities?.forEach {
                if (nordeViaDao.updateEntity(it) < 0) {
                    LogUtil.error(TAG, "updateNordeVia, update new fluid cloud fail,serviceId is ${it.serviceId}")
                    return ContentUris.withAppendedId(uri, -1L)
                }
            }
            // Observers of changeAdviceUri are notified once, after all writes succeed and before
            // the result-data check.
            application.contentResolver.notifyChange(Constant.changeAdviceUri, null)
            LogUtil.debug(TAG) { "updateNordeVia, update fluid cloud notify change observer" }
            // A request that changed only serviceSwitch ends here with 0; the decision refresh
            // below runs only after a closeEntry change.
            if (!isCheckStatus) {
                return ContentUris.withAppendedId(uri, 0L)
            }
        }

        // The decision refresh runs only when a system or cloud decision result exists for this
        // service or a linked id. Otherwise 0 is still returned, because the write itself
        // succeeded.
        CloudEntityManager.init()
        val systemSceneResultEntity = CloudEntityManager.systemResultDao().getSystemResultById(serviceId)
        CloudEntityManager.init()
        val sceneResultEntity = CloudEntityManager.resultDao().getByServiceId(serviceId)

        if (Constant.typeCodesPrimary.contains(serviceId)) {
            if(systemSceneResultEntity == null && sceneResultEntity == null) {
                // filterNot(...)[0] takes the first other id of the set; a set with no other id
                // would make this index throw.
                val otherServiceId = Constant.typeCodesPrimary.filterNot { it == serviceId }[0]
                CloudEntityManager.init()
                val systemSceneResultEntity1 = CloudEntityManager.systemResultDao().getSystemResultById(otherServiceId)
                if (systemSceneResultEntity1 == null) {
                    // This is the same id as otherServiceId, now checked for a cloud result
                    // because it has no system result.
                    val otherServiceId1 = Constant.typeCodesPrimary.filterNot { it == serviceId }[0]
                    CloudEntityManager.init()
                    val sceneResultEntity1 = CloudEntityManager.resultDao().getByServiceId(otherServiceId1)
                    if(sceneResultEntity1 == null) {
                        LogUtil.warn(TAG, "updateNordeVia, result data does not exist")
                        return ContentUris.withAppendedId(uri, 0L)
                    }
                }
            }
        } else if (Constant.typeCodesSecondary.contains(serviceId)) {
            if(systemSceneResultEntity == null && sceneResultEntity == null) {
                val otherServiceId = Constant.typeCodesSecondary.filterNot { it == serviceId }[0]
                CloudEntityManager.init()
                val systemSceneResultEntity1 = CloudEntityManager.systemResultDao().getSystemResultById(otherServiceId)
                if (systemSceneResultEntity1 == null) {
                    val otherServiceId1 = Constant.typeCodesSecondary.filterNot { it == serviceId }[0]
                    CloudEntityManager.init()
                    val sceneResultEntity1 = CloudEntityManager.resultDao().getByServiceId(otherServiceId1)
                    if(sceneResultEntity1 == null) {
                        LogUtil.warn(TAG, "updateNordeVia, result data does not exist")
                        return ContentUris.withAppendedId(uri, 0L)
                    }
                }
            }
        } else if (ServiceWhiteListChecker.isInWhiteList(serviceId)) {
            var otherServiceId: List<String>? = null
            if(systemSceneResultEntity == null && sceneResultEntity == null) {
                // Only a null list of system results, not an empty one, moves on to the cloud
                // results. Likewise, only a null cloud list ends with "does not exist".
                otherServiceId = Constant.codeGroups.find { it.contains(serviceId) }?.filterNot { it == serviceId }
                val otherSystemResultList = otherServiceId?.let {
                    CloudEntityManager.init()
                    CloudEntityManager.systemResultDao().getSystemResultsByIds(ArrayList(it))
                }
                LogUtil.info("AddNewFluidServiceUtil", "[getServiceSystemEntities] otherSystemResultEntities = $otherSystemResultList")
                if (otherSystemResultList == null) {
                    otherServiceId = Constant.codeGroups.find { it.contains(serviceId) }?.filterNot { it == serviceId }
                    val otherResultList = otherServiceId?.let {
                        CloudEntityManager.init()
                        CloudEntityManager.resultDao().findByServiceIds(it)
                    }
                    LogUtil.info("AddNewFluidServiceUtil", "[getServiceEntities] otherResultEntities = $otherResultList")
                    if(otherResultList == null) {
                        LogUtil.warn(TAG, "updateNordeVia, result data does not exist")
                        return ContentUris.withAppendedId(uri, 0L)
                    }
                }
            }
        } else {
            // A service with no linked ids needs its own system or cloud result before the refresh
            // runs.
            if(systemSceneResultEntity == null && sceneResultEntity == null) {
                LogUtil.warn(TAG, "updateNordeVia, result data does not exist")
                return ContentUris.withAppendedId(uri, 0L)
            }
        }

        //信息刷新
        DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.OTHER)
        return ContentUris.withAppendedId(uri, 0L)
    }

    /**
     * Returns a -1 uri when the request would change nothing, otherwise null so the caller goes
     * on. With stored closeEntry 1 and serviceSwitch 0: closeEntry 1 alone gives -1, serviceSwitch
     * 0 alone gives -1, closeEntry 1 with serviceSwitch 0 gives -1, and closeEntry 1 with
     * serviceSwitch 1 gives null.
     */
    private fun returnUri(closeEntry: Int?, serviceSwitch: Int?, uri: Uri, nordeViaEntity: NordeViaEntity):Uri? {
        var ur: Uri? = null
        if (closeEntry != null && closeEntry == nordeViaEntity.closeEntry) {
            if (serviceSwitch != null && serviceSwitch == nordeViaEntity.serviceSwitch) {
                LogUtil.error(TAG, "update fluid cloud data has not changed")
                ur = ContentUris.withAppendedId(uri, -1L)
            }
        }

        if (closeEntry != null && closeEntry == nordeViaEntity.closeEntry
            && serviceSwitch == null
        ) {
            LogUtil.error(TAG, "update fluid cloud close entry no change")
            ur = ContentUris.withAppendedId(uri, -1L)
        }

        if (serviceSwitch != null && serviceSwitch == nordeViaEntity.serviceSwitch
            && closeEntry == null
        ) {
            LogUtil.error(TAG, "update fluid cloud service switch no change")
            ur = ContentUris.withAppendedId(uri, -1L)
        }
        return ur
    }

    /**
     * Every update is rejected with RemoteException; this provider changes data only through
     * insert.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw RemoteException("can not match update uri")
    }

    /**
     * The services path deletes nothing and reports 0 rows; every other path throws
     * RemoteException.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return when (uriMatcher.run { this.match(uri) }) {
            MATCHER_CODE_SERVICES -> {
                LogUtil.info(
                    TAG,
                    "[UMS.Seedling] delete service info, callingPackage=$callingPackage"
                )
                0
            }
            else -> throw RemoteException("Permission denied, can not match delete uri")
        }
    }

    /**
     * Only callers holding the checked permission reach the method dispatch; for others and for
     * unknown methods the reply is just result=true. isSupportEntrance returns its own bundle
     * without the result key. scanSingle with a bad arg, and optFinished without an arg or caller,
     * return null. Other methods return their payload plus result=true.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val reply = Bundle()
        val providerContext = context
        if (providerContext != null && providerContext.checkCallingPermission("com.oplus.permission.safe.ASSISTANT") == PackageManager.PERMISSION_GRANTED) {
            LogUtil.info(TAG, "call method $method, arg $arg")
            when (method) {
                IS_SUPPORT_ENTRANCE -> {
                    val entranceReply = if (extras != null) {
                        // getInt gives 0 when the 'type' key is missing. The answer is true only
                        // when Entrance.findByType maps the type to something other than UNKNOWN.
                        val type = extras.getInt(KEY_ENTRANCE)
                        val containsValue = Entrance.findByType(type) != Entrance.UNKNOWN
                        LogUtil.info(TAG, "inputType is:$type,isSupportEntrance result:$containsValue")
                        Bundle().apply { putBoolean(IS_SUPPORT_ENTRANCE, containsValue) }
                    } else {
                        Bundle().apply { putBoolean(IS_SUPPORT_ENTRANCE, false) }
                    }
                    return entranceReply
                }
                METHOD_QUERY_ADVICE_SETTINGS -> {
                    // The overview URI grant runs with the flag false and only when the permission
                    // feature is enabled, before the query.
                    grantPermission()
                    val serviceId = queryNordeVia(extras)
                    LogUtil.info(TAG, "query fluid cloud result : $serviceId")
                    reply.putString(FLUID_CLOUD_RESULT, serviceId)
                }
                METHOD_SCAN_ALL -> {
                    // The full scan always runs; the APK scan runs after it only when its feature
                    // flag is on.
                    Scanner.scanAll()
                    if (ApkScanFeature.isEnabled()) {
                        ApkScanner.scan()
                    }
                }
                METHOD_SCAN_SINGLE -> {
                    // A missing or unprefixed arg returns null instead of the usual reply.
                    val pkg = parsePkg(arg) ?: return null
                    Scanner.scanSingle(pkg)
                }

                METHOD_GET_UPK_VERSION_LIST -> {
                    val serviceIdArray: ArrayList<*>? =
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras?.getSerializable(KEY_SERVICE_ID_LIST, ArrayList::class.java)
                        } else {
                            if (extras?.getSerializable(KEY_SERVICE_ID_LIST) is ArrayList<*>) {
                                extras.getSerializable(KEY_SERVICE_ID_LIST) as ArrayList<*>
                            } else {
                                null
                            }
                        }
                    LogUtil.info(TAG, "getAldeVikList, serviceIdArray = $serviceIdArray")
                    var serviceIdList: List<String>? = null
                    //array change list
                    if (serviceIdArray != null) {
                        // Non-String elements are dropped, so ['a', 1, 'b'] becomes ['a', 'b'].
                        serviceIdList = serviceIdArray.toStringList()
                    }
                    if (serviceIdList == null) {
                        serviceIdList = emptyList()
                    }
                    LogUtil.info(TAG, "getAldeVikList, serviceIdStringList = $serviceIdList")
                    // With an empty list the reply carries no replyServiceIdList key.
                    if (serviceIdList.isNotEmpty()) {
                        // The ids are looked up through the repository's getByHashes query, and
                        // the rows are reduced to one version per id.
                        val repoList = queryByServiceIdList(serviceIdList)
                        val aldeVikMap = getAldeVikMap(repoList)
                        LogUtil.info(TAG, "getAldeVikList, aldeVikMap = $aldeVikMap")
                        reply.putSerializable(KEY_REPLY_SERVICE_ID_LIST, aldeVikMap)
                    }
                }

                // Ends a read grant: arg is a key into UpkProvideHelper.grantedUris. The URI
                // removed there loses its read permission for the calling package. Because the
                // entry is removed first, a repeated call with the same key does nothing.
                METHOD_OPERATION_FINISHED -> {
                    if (arg == null) {
                        return null
                    }
                    val packageName = callingPackage ?: return null
                    // context is null before the provider is attached, and the application context
                    // is used then.
                    val appContext = context ?: application
                    UpkProvideHelper.grantedUris.remove(arg)?.let {
                        appContext.revokeUriPermission(packageName, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
                else -> {
                }
            }
        }
        // result=true is added to every reply that reaches this line, whether or not the
        // permission check passed.
        return reply.apply { putBoolean(KEY_RESULT, true) }
    }

    /**
     * Grants the overview URI permission only while the permission feature is enabled.
     */
    private fun grantPermission() {
        if (PermissionFeature.isEnabled()) {
            CardResourceHelper.grantOverviewUriPermission(AppContextHolder.getApplication(), false)
        }
    }

    /**
     * Returns JSON for one of four query types read from the 'queryType' extra, which defaults to
     * -1. The types are 0x3E9 (1001) for one serviceId, 0x3EA (1002) for all entities, 0x3EB
     * (1003) for privileged ids and 0x3EC (1004) for a serviceIds list. Null extras, invalid input
     * and unknown types return null.
     */
    private fun queryNordeVia(extras: Bundle?): String? {
        if (extras == null) {
            LogUtil.error(TAG, "query fluid cloud bundle is not null")
            return null
        }
        val queryType = extras.getInt("queryType", -1)
        LogUtil.info(TAG, "query fluid cloud queryType : $queryType")
        // A missing queryType (-1) or any value under the single-query code is rejected here;
        // larger unknown codes reach the else branch.
        if (queryType < FLUID_CLOUD_QUERY_SINGLE) {
            LogUtil.error(TAG, "query fluid cloud param query type invalid")
            return null
        }
        CloudEntityStore.init()
        val nordeViaDao = CloudEntityStore.nordeViaDao()
        val serviceId = when (queryType) {
            FLUID_CLOUD_QUERY_SINGLE -> {
                val serviceIdParam = extras.getString("serviceId")
                if (serviceIdParam.isNullOrEmpty()) {
                    LogUtil.error(TAG, "query fluid cloud serviceId can not be empty")
                    return null
                }
                LogUtil.debug(TAG) { "query fluid cloud serviceId: $serviceIdParam" }
                // An unknown id gives a null entity, which targetLanguage returns as is, so the
                // method returns null.
                targetLanguage(nordeViaDao.findByServiceId(serviceIdParam))
            }
            FLUID_CLOUD_QUERY_ALL -> {
                targetLanguageList(nordeViaDao.getAllEntities())
            }
            FLUID_CLOUD_QUERY_SPECIAL -> {
                // Privileged ids are returned as loaded, without localisation or filtering.
                nordeViaDao.findPrivilegedServiceIds()
            }
            FLUID_CLOUD_QUERY_LIST -> {
                val value = parseServiceIds(extras)
                if (value.isEmpty()) {
                    LogUtil.error(TAG, "query fluid cloud serviceId list can not be empty")
                    return null
                }
                targetLanguageList(nordeViaDao.findByServiceIds(value))
            }
            else -> {
                LogUtil.error(TAG, "query fluid cloud type not support")
                return null
            }
        }
        // serviceId here holds whichever result the branch produced. A null result returns null;
        // otherwise it is serialised by toExposeJson.
        return serviceId?.let {
            return@let toExposeJson(serviceId)
        }
    }

    /**
     * Reads the 'serviceIds' extra the same way as the version-list method: typed on Android 13
     * and later, with an is-check before that. Non-String elements are dropped, and a missing or
     * mistyped value gives an empty list.
     */
    private fun parseServiceIds(extras: Bundle): List<String> {
        val rawList: ArrayList<*>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.getSerializable("serviceIds", ArrayList::class.java)
        } else {
            if (extras.getSerializable("serviceIds") is ArrayList<*>) {
                extras.getSerializable("serviceIds") as ArrayList<*>
            } else {
                null
            }
        }
        return rawList?.toStringList() ?: emptyList()
    }

    private fun queryByServiceIdList(serviceIdList: List<String>): List<RepoInfo>? {
        // The repository result is copied into an ArrayList; a null result stays null.
        val repoList = RepoInfoRepository().getByHashes(serviceIdList)?.let { ArrayList(it) }
        LogUtil.info(TAG, "queryByServiceIdList, repoList =$repoList")
        return repoList
    }


    /**
     * Keeps only the String elements in their original order; elements of any other type are
     * dropped.
     */
    private fun <E> ArrayList<E>.toStringList(): List<String> {
        val list = ArrayList<String>()
        this.forEach { it ->
            if (it is String) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Maps each serviceId to the highest valid upk version code in [repoList].
     */
    fun getAldeVikMap(repoList: List<RepoInfo>?): HashMap<String, Long> {
        val aldeVikMap: HashMap<String, Long> = hashMapOf()
        repoList?.forEach { item ->
            val serviceId = item.serviceId
            // A null versionCode becomes -1, which the next check drops together with 0 and
            // negative values.
            val versionCode = item.versionCode ?: -1L

            if (serviceId == null || versionCode <= 0) {
                LogUtil.info(TAG, "getAldeVikMap, item serviceId or versionCode is illegal! item =$item")
                return@forEach
            }
            // An id seen before keeps the larger version; for example, versions 3, then 5, then 4
            // leave 5.
            val versionCodeOld = aldeVikMap[serviceId] ?: -1L
            if (versionCode > versionCodeOld) {
                aldeVikMap[serviceId] = versionCode
            } else {
                LogUtil.info(
                    TAG,
                    "getAldeVikMap, versionCode more than 1, $versionCode and ${aldeVikMap[serviceId]}"
                )
            }
        }
        LogUtil.info(TAG, "getAldeVikMap, aldeVikMap = $aldeVikMap")
        return aldeVikMap
    }

    /**
     * Serialises obj with the shared Gson instance. A null result becomes "", and any exception is
     * logged and also gives "".
     */
    private fun toExposeJson(obj: Any) = kotlin.runCatching {
        GsonUtil2.gsonLazy.value.toJson(obj) ?: ""
    }
        .onFailure {
            LogUtil.print("toExposeJson Failure message:${it.message}")
        }.getOrDefault("")

    companion object {
        private const val KEY_PERMISSION = "permission"
        private const val KEY_RANK = "rank"
        private const val KEY_STATUS = "status"
        private const val VALUE_PERMISSION_NAME = "INTERNET"
        private const val VALUE_PERMISSION_RANK_UNIMPORTANT = 1
        private const val VALUE_PERMISSION_GRANTED = 1

        private const val METHOD_QUERY_ADVICE_SETTINGS = "queryNordeVia"
        private const val FLUID_CLOUD_RESULT = "nordeViaResult"

        // Consecutive query types 1001 to 1004; queryNordeVia uses the first as its lower bound.
        private const val FLUID_CLOUD_QUERY_SINGLE = 0X3E9
        private const val FLUID_CLOUD_QUERY_ALL = 0X3EA
        private const val FLUID_CLOUD_QUERY_SPECIAL = 0X3EB
        private const val FLUID_CLOUD_QUERY_LIST = 0X3EC

        private const val METHOD_SCAN_SINGLE = "scanSingle"
        private const val METHOD_SCAN_ALL = "scan"
        private const val METHOD_OPERATION_FINISHED = "optFinished"

        // The prefix parsePkg strips from the scanSingle argument.
        private const val PKG_PREFIX = "package:"

        private const val KEY_REPLY_SERVICE_ID_LIST = "replyServiceIdList"
        private const val METHOD_GET_UPK_VERSION_LIST = "getAldeVikList"
        private const val KEY_SERVICE_ID_LIST = "serviceIdList"

        // Each match code must differ from the others, because uriMatcher returns the code
        // registered for a path and query, insert and delete dispatch on it.
        private const val MATCHER_CODE_UPK =  1
        private const val MATCHER_CODE_CARD = 2
        private const val MATCHER_CODE_SERVICES = 3
        private const val MATCHER_CODE_SCAN_TIME = 4
        private const val MATCHER_CODE_UPK_VERSION = 5
        private const val MATCHER_CODE_CARD_RESOURCE = 6
        private const val MATCHER_CODE_CARD_OVERVIEW = 7
        private const val GET_CARD_OVERVIEW_URI = "card_overview"
        private const val GET_UPK_PACKAGE_PATH = "upk/*"
        private const val GET_CARD_INFO_PATH = "upk_cards"
        private const val GET_SERVICE_INFO_PATH = "services"
        private const val GET_SCAN_TIME = "scan_time"
        private const val GET_UPK_VERSION_CODE = "upk_version/*"
        private const val GET_CARD_RESOURCE_WITH_LOCALE = "card_resource/*"

        private const val MATCHER_CODE_ENGINE_VERSION = 9
        private const val GET_UI_ENGINE_VERSION = "engine_version"
        private const val MATCHER_CODE_PERMISSION = 8
        private const val GET_PERMISSION_PATH = "permission"

        private const val MATCHER_CODE_NEW_CHANNEL = 10
        private const val GET_CARD_INFO_PATH_NEW_CHANNEL = "new_channel_cards"

        private const val MATCHER_CODE_WIDGET_INFO = 11
        private const val TAG = "ExternalProvider"

        private const val MATCHER_CODE_CARD_OPERATION = 12
        private const val GET_CARD_OPERATION = "get_card_operations"

        private const val MATCHER_CODE_CARD_SUBSCRIBE = 13
        private const val GET_CARD_SUBSCRIBE = "card_subscribe"

        private const val MATCHER_CODE_CARD_CLOUD_CONFIG = 15
        private const val GET_CARD_CLOUD_CONFIG = "card_cloud_config"
        // The extras key under which queryCardSubscribeService reports the comma-joined failed
        // ids.
        private const val KEY_CLOUD_ERROR_IDS = "cloud_error_ids"

        private const val PARAM_KEY_VERSION = "version"
        private const val TARGET_RES = "targetResource"
        private const val KEY_RESULT = "result"

        // Single-bit flags in supportEntry: 128 (bit 7) for headset and 2048 (bit 11) for watch;
        // targetLanguage flips them with XOR.
        private const val ENTRY_HEADSET = 0b10000000
        private const val ENTRY_WATCH = 0b100000000000

        private const val MATCHER_CODE_ENTRY_TYPE = 14
        private const val IS_SUPPORT_ENTRANCE = "isSupportEntrance"
        private const val KEY_ENTRANCE = "type"
        private const val MATCHER_CODE_INSERT_ADVICE_SETTINGS = 17
        private const val GET_INSERT_ADVICE_SETTINGS = "insert_advice_settings"
    }
}
