/*
 * Serves switch settings, entrance bitmasks and brand icons to other apps through a
 * ContentProvider. query() matches the path against uriMatcher and answers with small
 * MatrixCursors or cursors from SubdomainInfoUtil. call() dispatches on the method name and
 * answers with Bundles whose result entry is mostly a JSON string. insert() validates
 * ContentValues, writes switch changes through the DAOs and returns the given URI with a count or
 * -1 appended. After a successful write it posts change URIs on this authority and, where stored
 * decision or scene results name the affected subdomain, asks DecisionStoreHelper to republish or
 * re-query.
 */
package com.garsatia.server.content.servicecore.provider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import storage.ApkInfoManager
import context.AppContextHolder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.oplus.pantanal.ums.R
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.FileUriHelper
import com.garsatia.server.common.utils.FluidSwitchUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicecore.utils.BrandIconHelper
import com.garsatia.server.content.servicecore.utils.CloudSettingUtils
import com.garsatia.server.content.servicecore.utils.CloudUtilsChecker
import com.garsatia.server.content.servicecore.utils.ObtainDomainSetting
import com.garsatia.server.content.servicecore.utils.SettingManager
import com.garsatia.server.content.servicecore.utils.SubdomainInfoUtil
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.decision.util.AnimChannelData
import com.garsatia.server.decision.util.NotifyMetisUtils
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.entity.BrandDescInfo
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import app.fileutil.UriPermissionUtils
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import app.prefs.SharedPrefs

/**
 * Most handlers wrap their body in runCatching, where a return inside the lambda leaves the whole
 * method. Code after getOrElse is therefore reached only when an exception was logged or the
 * lambda finished without returning, for example when values or a cursor was null.
 */
class CloudSettingProvider : ContentProvider() {
    /**
     * Constants and helpers shared by all provider instances. requestCount also lives here, so the
     * language-retry budget in getAppDescription is one counter for every instance, not one per
     * provider.
     */
    companion object {
        const val TAG = "CloudSettingProvider"

        fun logBrandIconUri(iconUri: Uri?) = "getBrandIconByBrandCode icon uri is :$iconUri"

        fun logBrandEntranceUpdate(brandCode: String?, disabledEntrance: Int?) = "brandCode:$brandCode,disabledEntrance:$disabledEntrance"

        @JvmStatic
        fun logServiceIdMessage(serviceId: String) = "serviceId:$serviceId"

        @JvmStatic
        fun logSupportEntryLookup(serviceId: String, result: String) = "getSupportEntryByServiceId serviceId:$serviceId, result:$result"

        @JvmStatic
        fun logAddressTaxiSwitch(switch: Int, serviceId: String) = "serviceId:$serviceId,switch:$switch"

        fun logBrandIconServiceError(error: Throwable) = "getBrandIconByServiceIds error:${error.message}"

        fun logBrandIconByServiceIds(serviceId: String, serviceCaches: List<String>, serviceCachesById: List<String>) =
            "getBrandIconByServiceIds serviceId:$serviceId, service_cache:$serviceCaches, service_cache_by_id:$serviceCachesById"

        private const val AUTHORITY = "com.oplus.garsatia.ums.settings"

        /**
         * Codes returned by uriMatcher.match. Codes 1, 2, 4, 5 and 11 to 13 have branches in
         * query(), and codes 6 to 10 have branches in insert().
         */
        private const val MATCHER_QUERY_SUBDOMAIN = 1
        private const val MATCHER_QUERY_BRAND = 2
        private const val MATCHER_QUERY_SUBDOMAIN_SWTICH_BY_SERVICEID = 3
        private const val MATCHER_QUERY_SUBDOMAIN_SWITCH = 4
        private const val MATCHER_QUERY_SUPPORT_ENTRY = 5
        private const val MATCHER_UPDATE_BRAND_SWITCH = 6
        private const val MATCHER_UPDATE_SUBDOMAIN_SWITCH = 7
        private const val MATCHER_UPDATE_BRAND_DOMAIN_SWITCH = 8
        private const val MATCHER_UPDATE_BRAND_ENTRANCE_SWITCH = 9
        private const val MATCHER_UPDATE_ENTRANCE_SWITCH = 10
        private const val MATCHER_QUERY_BRAND_ICON = 11
        private const val MATCHER_QUERY_ADDRESS_TAXI_SWITCH = 12
        private const val MATCHER_QUERY_BRAND_ICON_BY_SERVICEIDS = 13
        const val NUMBER_ONE = 1
        const val NUMBER_TWO = 2

        /**
         * Stored switch columns hold 1 for on. The == SWITCH_ON checks in this class read every
         * other value as off.
         */
        const val SWITCH_ON = 1

        // 耳机入口对应的位
        private val headSetEntrance = 0x80

        /**
         * Subdomain path value that getSubdomainSwitchBySubdomain answers from isHeadSetOpen
         * instead of from the stored subdomain switch.
         */
        private const val HEAD_SET = "entrance_headset"

        private const val METHOD_QUERY_BRAND_ICON: String = "query_brand_icon/*"

        private const val METHOD_QUERY_ADDRESS_TAXI: String = "query_address_taxi_switch/*"

        private const val METHOD_QUERY_BRAND_ICON_BY_SERVICEIDS: String = "query_brand_icon_by_serviceIds"

        /**
         * Written as the support entry whenever getSupportEntryByServiceId cannot find a value,
         * gets a blank id or catches an exception. That query therefore always answers one row and
         * never null.
         */
        const val DEFAULT_ENTRY = -1

        /**
         * Two of these names serve both as query paths and as call() method names, with different
         * results. As a query path, query_subdomain_settings returns all subdomain info; as a call
         * method it returns the brand info for one subdomain taken from extras. In the same way,
         * query_brand_settings returns all brands as a query but one brand's domains as a call.
         */
        private const val METHOD_QUERY_SUBDOMAIN = "query_subdomain_settings"
        private const val METHOD_QUERY_BRAND = "query_brand_settings"
        private const val METHOD_QUERY_SUBDOMAIN_SWITCH_SERVICEID = "query_entrance_settings/*"
        private const val METHOD_QUERY_SUBDOMAIN_SWITCH = "query_subdomain_switch/*"
        private const val METHOD_QUERY_BRAND_SUBDOMAIN_SWITCH = "query_brand_subdomain_switch"
        private const val METHOD_QUERY_APP_DESCRIPTION = "query_app_description"
        private const val METHOD_SWITCH_CHANGE = "switch_change_to_metis"
        private const val METHOD_QUERY_SUBDOMAIN_LIST_SWITCH = "query_subdomain_list_switch"
        private const val METHOD_QUERY_BRAND_LIST = "query_brand_list"
        private const val METHOD_QUERY_SWITCH_BY_PACKAGENAME = "query_switch_by_packagename"
        private const val METHOD_QUERY_SUPPORT_ENTRY = "query_support_entry/*"
        private const val METHOD_SUBDOMAIN_SWITCH_CHANGE = "query_subdomain_switch"
        private const val METHOD_SUBDOMAIN_LIST_CHANGE = "query_subdomain_change"
        private const val METHOD_FLUID_CLOUD_CHANGE = "query_fluid_cloud_setting"
        private const val METHOD_VOICE_CHANGE = "query_voice_change"
        /**
         * Insert paths. insert() uses the URI only to pick a handler; each handler reads its
         * arguments from ContentValues, not from the path.
         */
        private const val METHOD_UPDATE_BRAND_SWITCH = "insert_brand_switch"
        private const val METHOD_UPDATE_SUBDOMAIN_SWITCH = "insert_subdomain_switch"
        private const val METHOD_UPDATE_BRAND_DOMAIN_SWITCH = "insert_brand_domain_switch"
        private const val METHOD_UPDATE_BRAND_ENTRANCE_SWITCH = "insert_brand_entrance_switch"
        private const val METHOD_UPDATE_ENTRANCE_SWITCH = "insert_entrance_switch"
        private const val METHOD_GET_SWITCH_STATE_BY_PACKAGE = "get_switch_state_by_package"
        private const val METHOD_GET_ALL_SWITCH_STATE = "get_all_switch_state"

        /**
         * These change URIs carry no payload and are posted with FLAG_CONTENT_RESOLVER_NO_DELAY,
         * so observers must query again to learn the new state.
         */
        private val NOTIFY_SWITCH_VOICE_CHANGE_URI =
            Uri.parse("content://$AUTHORITY/$METHOD_VOICE_CHANGE")

        private val NOTIFY_SWITCH_FLUID_CHANGE_URI =
            Uri.parse("content://$AUTHORITY/$METHOD_FLUID_CLOUD_CHANGE")

        /**
         * Unlike the other notification URIs this one is public, so code outside the provider can
         * build or watch it.
         */
        val NOTIFY_SUBDOMAIN_CHANGE_URI: Uri = Uri.parse(
            "content://$AUTHORITY/$METHOD_SUBDOMAIN_LIST_CHANGE"
        )

        private val NOTIFY_SUBDOMAIN_SWTICH_URI = Uri.parse(
            "content://$AUTHORITY/$METHOD_SUBDOMAIN_SWITCH_CHANGE"
        )

        private val NOTIFY_SWITCH_METIS_URI = Uri.parse(
            "content://$AUTHORITY/$METHOD_SWITCH_CHANGE"
        )

        /**
         * Appended to the app's package name to form the FileProvider authority used in
         * getBrandIconInner. For package p the authority becomes p.card.FileProvider.
         */
        private const val CARD_FILE_PROVIDER_AUTHORITY_SUFFIX = ".card.FileProvider"

        // call的参数key
        const val KEY_DOMAIN = "domain"
        const val KEY_SUBDOMAIN = "subdomain"
        const val KEY_DESCRIPTION = "description"
        const val KEY_ENABLE = "enable"
        const val KEY_PACKAGENAME = "packageName"
        const val KEY_APP_PKG = "appPkg"
        const val KEY_APP_TYPE = "appType"
        const val KEY_DOMAIN_SWITCH = "domainSwitch"
        const val KEY_SUBDOMAIN_SWITCH = "subdomainSwitch"
        const val KEY_CLOSE_ENTRY = "closeEntry"
        const val KEY_SWITCH_STATUS = "switchStatus"
        const val KEY_BRAND_SWITCH = "brandSwitch"
        const val KEY_APP_INSTALL = "appInstall"
        const val KEY_DISABLED_ENTRANCE = "disabledEntrance"
        const val KEY_SUPPORT_ENTRY = "supportEntry"
        const val KEY_SUPPORT_TYPE = "supportType"
        const val KEY_SUBDOMAINS = "subdomains"
        const val KEY_DOMAINS = "domains"
        const val KEY_BRAND_CODE_LIST = "brandCodeList"
        const val KEY_BRAND_CODE = "brandCode"
        const val KEY_BRAND_NAME = "brandName"
        const val KEY_BRAND_ICON = "brandIcon"
        const val KEY_BRAND_ICON_URL = "iconPath"
        const val KEY_RESULT = "result"
        const val KEY_SETTING_URL = "settingUrl"
        const val KEY_HOST_PKG_NAME = "hostPkgName"
        /**
         * Same key string as KEY_RESULT. resultData stores a Boolean under it, while the other
         * call handlers store a JSON string, so the value type depends on which method was called.
         */
        private const val KEY_SWITCH_STATE = "result"
        private const val KEY_CODE = "code"
        private const val KEY_MESSAGE = "message"
        private const val KEY_SERVICEIDS = "service_ids"

        /**
         * Texts placed under KEY_MESSAGE by resultData and resultAllData, next to a code under
         * KEY_CODE.
         */
        private const val MESSAGE_UNKNOWN_EXCEPTION = "unknown exception."
        private const val MESSAGE_SUCCESS = "success."
        private const val MESSAGE_BUNDLE_NULL = "bundle is null."
        private const val MESSAGE_SUBDOMAIN_NULL = "subdomain is null."
        private const val MESSAGE_NOT_FOUND_PACKAGENAME = "not found packageName"
        private const val MESSAGE_PACKAGE_NAME_NULL = "packageName is null."

        // 根据serviceId查询品牌图标时返回的列名
        private const val COLUMN_SERVICE_ID = "service_id"
        private const val COLUMN_ICON_URI = "icon_uri"
        private const val COLUMN_BRAND_CODE = "brand_code"

        /**
         * getSwitchStateByPackageName and getAllSwitchState report no codes other than these two.
         */
        private const val CODE_SUCCESS = 1
        private const val CODD_FAILED = -1

        const val NUMBER_ZERO = 0

        const val SUPPORT_TYPE_THREE = 3

        const val SUPPORT_TYPE_TWO = 2

        const val SUPPORT_TYPE_ZERO = 0


        // 语言不一致时重新请求多语言设置的次数，最多COUNT_MAX次
        private var requestCount = 0
        private const val COUNT_MAX = 10

        // 指定该Provider可以无延迟通知数据更新
        private const val FLAG_CONTENT_RESOLVER_NO_DELAY = 1 shl 15

        // 域名分隔符
        private const val DELIMITER = ","

        private val ids = mutableListOf(
            R.string.app_10013,
            R.string.app_10054,
            R.string.app_10041,
            R.string.app_10116,
            R.string.app_10032,
            R.string.app_10049,
            R.string.app_10023,
            R.string.app_10015,
            R.string.app_10177,
            R.string.app_10191,
            R.string.app_10086,
            R.string.app_10137,
            R.string.app_10231,
            R.string.app_10074,
            R.string.app_10240
        )

        /**
         * 通知流体云开关变化
         */
        @SuppressLint("WrongConstant")
        fun notifyFluidSwitchChange() {
            // Called after brand, domain or entrance writes take effect. The no-delay flag is
            // passed as the third argument of notifyChange, which is why the lint check on the
            // constant is suppressed.
            LogUtils2.d(TAG) { "notifyFluidSwitchChange" }
            AppContextHolder.appContext.contentResolver.notifyChange(
                NOTIFY_SWITCH_FLUID_CHANGE_URI,
                null,
                FLAG_CONTENT_RESOLVER_NO_DELAY
            )
        }

        /**
         * 通知语音入口开关变化
         */
        @SuppressLint("WrongConstant")
        fun notifyVoiceSwitchChange() {
            // updateEntranceSwitchByBrand sends this only when the headset bit flips.
            // updateEntranceSwitchBySupportEntry sends it whenever the written entry includes that
            // bit.
            LogUtils2.d(TAG) { "notifyVoiceSwitchChange" }
            AppContextHolder.appContext.contentResolver.notifyChange(
                NOTIFY_SWITCH_VOICE_CHANGE_URI,
                null,
                FLAG_CONTENT_RESOLVER_NO_DELAY
            )
        }
    }

    /**
     * Each DAO property initialises its backing store the first time it is read, so no database
     * work runs in onCreate. sceneResultDao and resultDao go through CloudEntityManager; the other
     * DAOs go through CloudEntityStore.
     */
    private val sceneResultDao: SafeSceneResultDao by lazy {
        CloudEntityManager.init()
        SafeSceneResultDao()
    }
    private val serviceSwitchDao by lazy {
        CloudEntityStore.init()
        CloudEntityStore.serviceSwitchDao()
    }
    private val subdomainDao by lazy {
        CloudEntityStore.init()
        CloudEntityStore.subdomainDao()
    }
    private val brandIconDao by lazy {
        CloudEntityStore.init()
        CloudEntityStore.brandIconDao
    }
    private val nordeViaDao by lazy {
        CloudEntityStore.init()
        CloudEntityStore.nordeViaDao()
    }
    private val resultDao by lazy {
        CloudEntityManager.init()
        CloudEntityManager.resultDao()
    }
    /**
     * Read only by getSupportEntryByServiceId, to decide whether a service id takes the system
     * path or the app path.
     */
    private val serviceWrapper by lazy {
        ApkInfoManager.ServiceInfoDao.getInstance()
    }
    /**
     * Built per provider instance with NO_MATCH as the root code. Any unregistered path makes
     * match() return -1, which falls to the else branches of query() and insert().
     */
    private val uriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, METHOD_QUERY_SUBDOMAIN, MATCHER_QUERY_SUBDOMAIN)
            addURI(AUTHORITY, METHOD_QUERY_BRAND, MATCHER_QUERY_BRAND)
            addURI(
                AUTHORITY,
                METHOD_QUERY_SUBDOMAIN_SWITCH_SERVICEID,
                MATCHER_QUERY_SUBDOMAIN_SWTICH_BY_SERVICEID
            )
            addURI(AUTHORITY, METHOD_QUERY_SUBDOMAIN_SWITCH, MATCHER_QUERY_SUBDOMAIN_SWITCH)
            addURI(AUTHORITY, METHOD_QUERY_SUPPORT_ENTRY, MATCHER_QUERY_SUPPORT_ENTRY)
            addURI(AUTHORITY, METHOD_UPDATE_BRAND_SWITCH, MATCHER_UPDATE_BRAND_SWITCH)
            addURI(AUTHORITY, METHOD_UPDATE_SUBDOMAIN_SWITCH, MATCHER_UPDATE_SUBDOMAIN_SWITCH)
            addURI(
                AUTHORITY,
                METHOD_UPDATE_BRAND_DOMAIN_SWITCH,
                MATCHER_UPDATE_BRAND_DOMAIN_SWITCH
            )
            addURI(
                AUTHORITY,
                METHOD_UPDATE_BRAND_ENTRANCE_SWITCH,
                MATCHER_UPDATE_BRAND_ENTRANCE_SWITCH
            )
            addURI(
                AUTHORITY,
                METHOD_UPDATE_ENTRANCE_SWITCH,
                MATCHER_UPDATE_ENTRANCE_SWITCH
            )
            addURI(AUTHORITY, METHOD_QUERY_BRAND_ICON, MATCHER_QUERY_BRAND_ICON)
            addURI(AUTHORITY, METHOD_QUERY_ADDRESS_TAXI, MATCHER_QUERY_ADDRESS_TAXI_SWITCH)
            addURI(
                AUTHORITY,
                METHOD_QUERY_BRAND_ICON_BY_SERVICEIDS,
                MATCHER_QUERY_BRAND_ICON_BY_SERVICEIDS
            )
        }

    /**
     * Nothing is prepared here. Storage is set up on the first request through the lazy DAO
     * properties.
     */
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Routing depends on the path alone: projection, selection, selectionArgs and sortOrder
        // are ignored by every branch. Only the brand-icon branch passes the caller's package on,
        // so only that branch grants URI access directly to the caller.
        return when (uriMatcher.match(uri)) {
            MATCHER_QUERY_SUBDOMAIN -> getSubDomainInfo()
            MATCHER_QUERY_BRAND -> getBrandInfo()
            MATCHER_QUERY_SUPPORT_ENTRY -> getSupportEntryByServiceId(uri)
            MATCHER_QUERY_SUBDOMAIN_SWITCH -> {
                getSubdomainSwitchBySubdomain(uri)
            }
            MATCHER_QUERY_ADDRESS_TAXI_SWITCH -> {
                getAddressTaxiSwitch(uri)
            }
            MATCHER_QUERY_BRAND_ICON -> {
                getBrandIconByBrandCode(uri, getCallingPackageName())
            }
            MATCHER_QUERY_BRAND_ICON_BY_SERVICEIDS -> {
                getBrandIconByServiceIds(uri)
            }
            else -> {
                LogUtils2.w(TAG, "query error, can not match query uri")
                null
            }
        }
    }

    /**
     * Any exception from reading callingPackage is logged and turned into null. getBrandIconInner
     * then falls back to UriPermissionUtils for the grant.
     */
    private fun getCallingPackageName(): String? {
        kotlin.runCatching {
            return callingPackage
        }.onFailure {
            LogUtils2.w(TAG, "get callingPackage error: ${it.message}")
        }
        return null
    }

    /**
     * Answers one row with 1 or 0 under subdomainSwitch. The headset subdomain goes to
     * isHeadSetOpen. Otherwise the answer is 1 when UserBehaviorDataManager's enabled check passes
     * and the stored switch is 1. Failing that, the answer is 0 when the fluid switch is off, and
     * otherwise 1 only when both hasCloseEntry and the metadata and auth check return true.
     * Example: enabled check false, fluid on, hasCloseEntry true and auth false give 0.
     */
    private fun getSubdomainSwitchBySubdomain(uri: Uri): Cursor? {
        LogUtils2.d(TAG) { "call querySubdomainSwitch()" }
        kotlin.runCatching {
            // pathSegments[1] is the segment after query_subdomain_switch. A blank value becomes
            // null and is answered with null rather than a cursor.
            val subdomain = uri.pathSegments[1].takeIf {
                it.isNotBlank()
            }
            if (subdomain == null) {
                LogUtils2.w(TAG, "getSubdomainSwitchBySubdomain failed,the subdomain is empty")
                return null
            }
            //小布语音 入口
            if (subdomain == HEAD_SET) {
                LogUtils2.i(TAG, "subdomain is:$subdomain, call voice")
                // This branch answers before the stored subdomain switch is read, so a switch row
                // stored under this subdomain name has no effect on the result.
                val cursor = MatrixCursor(arrayOf(KEY_SUBDOMAIN_SWITCH))
                val enabled = isHeadSetOpen()
                cursor.addRow(if (enabled) arrayOf(SWITCH_ON) else arrayOf(NUMBER_ZERO))
                return cursor
            }

            // Starts false, so any path that does not set it reports 0.
            var isFluidOpen = false
            val isBreenoEnabled =
                UserBehaviorDataManager.getInstance().isBreenoEnabled()
            LogUtils2.d(TAG) { "xiao bu switch:$isBreenoEnabled" }
            val subDomainSwitch = serviceSwitchDao.getSubDomainSwitch(subdomain)
            // The stored switch decides the result only together with the enabled check. When
            // either fails, the fluid checks below decide, and the stored subdomain switch is not
            // consulted again.
            if (isBreenoEnabled && subDomainSwitch == 1) {
                isFluidOpen = true
            } else {
                val appContext = AppContextHolder.appContext
                val isFluidEnabled = FluidSwitchUtils.isFluidEnabled(appContext)
                LogUtils2.d(TAG) { "fluid switch:$isFluidEnabled" }
                if (!isFluidEnabled) {
                    val cursor = MatrixCursor(arrayOf(KEY_SUBDOMAIN_SWITCH))
                    cursor.addRow(arrayOf(NUMBER_ZERO))
                    return cursor
                }
                var isSwitchOpen = NotifyMetisUtils.hasCloseEntry(subdomain)
                LogUtils2.d(TAG) { "is fluid switch open:$isSwitchOpen" }

                // The if/else below reduces to isSwitchOpen = isSwitchOpen && checkAuthResult, so
                // a failed auth check always yields 0.
                val checkAuthResult = SubdomainAuthenticationUtil.checkMetaDataAndAuth(subdomain)
                LogUtils2.d(TAG) { "checkAuthResult:$checkAuthResult" }
                if (isSwitchOpen && checkAuthResult) {
                    isSwitchOpen = true
                } else {
                    isSwitchOpen = false
                }
                if (isSwitchOpen) {
                    isFluidOpen = true
                }
            }
            val cursor = MatrixCursor(arrayOf(KEY_SUBDOMAIN_SWITCH))
            cursor.addRow(if (isFluidOpen) arrayOf(SWITCH_ON) else arrayOf(NUMBER_ZERO))
            return cursor
        }.getOrElse {
            LogUtils2.w(TAG, "getSubdomainSwitchBySubdomain error:${it.message}")
        }
        return null
    }

    /**
     * Returns true when the fluid switch is on and at least one stored switch row has brandSwitch
     * 1 with bit 0x80 clear in its closeEntry ORed with the SharedPrefs close_entry mask. Example:
     * closeEntry 0x01 with mask 0x80 gives 0x81, where the bit is set, so that row does not count.
     * closeEntry 0x01 with mask 0 gives 0x01 and counts if its brand switch is 1.
     */
    private fun isHeadSetOpen(): Boolean {
        val isFluidEnabled = FluidSwitchUtils.isFluidEnabled(AppContextHolder.appContext)
        LogUtils2.i(TAG, "fluid switch:$isFluidEnabled")
        if (!isFluidEnabled) {
            return false
        }
        // With no stored rows no brand can keep the entrance open, so the answer is false.
        val info = serviceSwitchDao.getAllSwitches()
        if (info.isNullOrEmpty()) {
            LogUtils2.i("NotifyMetisUtils", "get info list is null")
            return false
        }
        // The mask written by setCloseEntryToSP applies to every row. One bit set there closes
        // that entrance for all brands, whatever their own closeEntry holds.
        val sp = SharedPrefs.getInt("close_entry")
        val fluidInfo = info.firstOrNull {
            LogUtils2.d("NotifyMetisUtils") { "service switch:$it" }
            (it.closeEntry or sp).let { entry ->
                val brand = it.brandSwitch
                (brand == 1) && ((entry and 0x80) < 1)
            }
        }
        LogUtils2.i("NotifyMetisUtils", "fluidInfo is null? ${fluidInfo != null}")
        // True means at least one brand keeps the headset entrance open, and the caller writes 1
        // for true.
        return fluidInfo != null
    }

    /**
     * Delegates to SubdomainInfoUtil. Reading serviceSwitchDao here is what first initialises
     * CloudEntityStore if no earlier request did.
     */
    private fun getSubDomainInfo(): Cursor? {
        LogUtils2.i(TAG, "call querySubDomainInfo()")
        return SubdomainInfoUtil.getSubdomainInfo(serviceSwitchDao)
    }

    /**
     * 当call方法是 "query_subdomain_settings" 时，调用此方法
     */
    private fun getBrandInfoBySubdomain(extras: Bundle?): Bundle? {
        LogUtils2.i(TAG, "call getBrandInfoBySubdomain()")
        return SubdomainInfoUtil.getBrandInfoBySubdomain(serviceSwitchDao, extras)
    }

    /**
     * 获取品牌信息
     * 当输入URl 是
     * "content://com.oplus.garsatia.ums.settings/query_brand_settings" ,调用此方法
     */
    private fun getBrandInfo(): Cursor? {
        LogUtils2.d(TAG) { "call queryBrandInfo()" }
        return SubdomainInfoUtil.getBrandInfo(serviceSwitchDao)
    }

    /**
     * Reached from call() with method query_brand_settings. It reads brandCode from extras and
     * returns KEY_RESULT holding a JSON array with one domain and domainSwitch object per stored
     * row of that brand, for example [{"domain":"com","domainSwitch":1}]. Null extras, an empty
     * brandCode, a null cursor, no rows or any exception all give null.
     */
    private fun getDomainInfo(extras: Bundle?): Bundle? {
        LogUtils2.i(TAG, "call getDomainInfo()")
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val brandCode = extras.getString(KEY_BRAND_CODE)
            if (brandCode.isNullOrEmpty()) {
                LogUtils2.w(TAG, "etDomainInfo failed,the brandCode is empty")
                return null
            }
            LogUtils2.i(TAG, "brandCode:$brandCode")
            LogUtils2.d(TAG) { "getDomainInfoByBrandCode()...." }
            // use closes the cursor on every exit from the block, including the early return for
            // an empty cursor and the return of the bundle.
            serviceSwitchDao.queryCursorByBrand(brandCode)?.use { cursor ->
                val subdomainArray = JsonArray()
                // A brand with nothing stored answers null.
                if (!cursor.moveToFirst()) return null
                do {
                    val domainIndex = cursor.getColumnIndex("domain")
                    val domainSwitchIndex = cursor.getColumnIndex("domain_switch")
                    val domain = cursor.getString(domainIndex)
                    val domainSwitch = cursor.getInt(domainSwitchIndex)
                    val subdomainItem = JsonObject()
                    // A null domain column is written as an empty string, so every object carries
                    // both keys.
                    subdomainItem.addProperty("domain", domain.orEmpty())
                    subdomainItem.addProperty(KEY_DOMAIN_SWITCH, domainSwitch)
                    subdomainArray.add(subdomainItem)
                } while (cursor.moveToNext())
                val bundle = Bundle()
                bundle.putString(KEY_RESULT, Gson().toJson(subdomainArray))
                return bundle
            }
        }.getOrElse {
            LogUtils2.w(TAG, "getDomainInfo error:${it.message}")
            return null
        }
        return null
    }

    /**
     * Reached from call() with query_subdomain_list_switch; extras must carry the subdomains
     * string list, or the result is null. When the cursor has rows, only stored rows are reported,
     * so a requested subdomain without a row is missing from the array rather than reported as 0.
     */
    private fun getSubdomainSwitch(extras: Bundle?): Bundle? {
        LogUtils2.d(TAG) { "call getSubdomainsSwitch()" }
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val subdomains = extras.getStringArrayList(KEY_SUBDOMAINS) ?: return null
            val cursor: Cursor? = serviceSwitchDao.queryCursorByIds(subdomains)
            val subdomainSwitchArray = JsonArray()
            // A missing or empty cursor means nothing is stored. Every requested subdomain is then
            // reported as 0, and a refresh from Metis is started.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val subdomainSwitchIndex = cursor.getColumnIndex("sub_domain_switch")
                    val subdomainIndex = cursor.getColumnIndex("sub_domain")
                    val subdomainSwitch = cursor.getInt(subdomainSwitchIndex)
                    val subdomain = cursor.getString(subdomainIndex)
                    val subDomainObj = JsonObject()
                    subDomainObj.addProperty(KEY_SUBDOMAIN_SWITCH, subdomainSwitch)
                    subDomainObj.addProperty(KEY_SUBDOMAIN, subdomain.orEmpty())
                    subdomainSwitchArray.add(subDomainObj)
                } while (cursor.moveToNext())
                // This cursor is not wrapped in use, so both branches close it by hand before the
                // bundle is built.
                cursor.close()
            } else {
                cursor?.close()
                subdomains.forEach {
                    val subDomainObj = JsonObject()
                    subDomainObj.addProperty(KEY_SUBDOMAIN_SWITCH, 0)
                    subDomainObj.addProperty(KEY_SUBDOMAIN, it)
                    subdomainSwitchArray.add(subDomainObj)
                }
                SettingManager.queryFromMetisAndUpdate()
            }
            val bundle = Bundle()
            bundle.putString(KEY_RESULT, Gson().toJson(subdomainSwitchArray))
            return bundle
        }.getOrElse {
            LogUtils2.w(TAG, "getSubdomainSwitch error:${it.message}")
            return null
        }
        return null
    }

    /**
     * Reached from call() with query_brand_subdomain_switch. Only the first row is read, and the
     * result is a single JSON object, not an array. The subdomain switch is forced to 0 when the
     * metadata and auth check fails, while brandSwitch is passed through. Example: brand 1,
     * subdomain 1 and a failed check give {"brandSwitch":1,"subdomainSwitch":0}.
     */
    private fun getBrandAndSubdomainSwitch(extras: Bundle?): Bundle? {
        LogUtils2.d(TAG) { "call getBrandAndSubdomainSwitch()" }
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val packageName = extras.getString(KEY_PACKAGENAME)
            val subdomain = extras.getString(KEY_SUBDOMAIN)
            LogUtils2.d(TAG) {
                "packageName:$packageName,subdomain:$subdomain"
            }
            // Both keys are required. A blank value in either one gives null before any database
            // access.
            if (packageName.isNullOrBlank() || subdomain.isNullOrBlank()) {
                return null
            }
            val switchCursor = serviceSwitchDao.getBrandAndSubdomainSwitch(packageName, subdomain)
            if (switchCursor == null) {
                LogUtils2.i(TAG, "getBrandAndSubdomainSwitch is null")
                return null
            }
            switchCursor.use { cursor ->
                if (cursor.moveToFirst()) {
                    val subdomainSwitchIndex = cursor.getColumnIndex("sub_domain_switch")
                    val brandSwitchIndex = cursor.getColumnIndex("brand_switch")
                    val subdomainSwitch = cursor.getInt(subdomainSwitchIndex)
                    val brandSwitch = cursor.getInt(brandSwitchIndex)
                    val subDomainObj = JsonObject()
                    subDomainObj.addProperty("brandSwitch", brandSwitch)
                    val checkAuthResult =
                        SubdomainAuthenticationUtil.checkMetaDataAndAuth(subdomain)
                    LogUtils2.d(TAG) { "getBrandAndSubdomainSwitch checkAuthResult:$checkAuthResult" }
                    subDomainObj.addProperty(
                        "subdomainSwitch",
                        if (!checkAuthResult) 0 else subdomainSwitch
                    )
                    val bundle = Bundle()
                    bundle.putString(KEY_RESULT, subDomainObj.toString())
                    return bundle
                } else {
                    LogUtils2.i(TAG, "getBrandAndSubdomainSwitch size is zero")
                }
            }
            // Reached when the cursor has no rows; the use block has already closed it.
            return null
        }.getOrElse {
            LogUtils2.w(TAG, "getBrandAndSubdomainSwitch error:${it.message}")
            return null
        }
        return null
    }

    /**
     * Reached from call() with query_app_description. It returns the brand code and description
     * pairs for the codes in brandCodeList, built by createResultBundle. An empty descInfo list
     * still yields a bundle holding [], while a null descInfo yields null.
     */
    private fun getAppDescription(extras: Bundle?): Bundle? {
        LogUtils2.d(TAG) { "call getAppDescription()" }
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val brandCodeList = extras.getStringArrayList(KEY_BRAND_CODE_LIST)
                ?: return null
            val descInfo = subdomainDao.findBrandDescs(brandCodeList)
            LogUtils2.d(TAG) { "get descInfo:$descInfo" }
            descInfo?.let {
                // 上次请求使用的语言与系统语言不一致时，重新请求多语言设置
                val lastLang = SharedPrefs.getString("current_lang")
                val currentLang = AccessUtil.languageTag(AppContextHolder.appContext.resources.configuration)
                // While the languages differ, a refresh is requested on each call until
                // requestCount passes COUNT_MAX. With the limit of 10, the eleventh mismatched
                // call in a row no longer asks. A call whose languages match resets the counter.
                // Either way, the answer is built from the descriptions already read, not from the
                // refresh.
                if (lastLang != currentLang) {
                    LogUtils2.d(TAG) { "the current language is not the system language!" }
                    // Because && short-circuits, the counter grows only while
                    // CloudUtilsChecker.isSupported() returns true.
                    if (CloudUtilsChecker.isSupported() && ++requestCount <= COUNT_MAX) {
                        ObtainDomainSetting.obtainDomain(true)
                    }
                } else {
                    requestCount = 0
                }
                return createResultBundle(it)
            }
            return null
        }.getOrElse {
            LogUtils2.w(TAG, "get app description error:${it.message}")
            return null
        }
    }

    /**
     * Each BrandDescInfo becomes one brandCode and description object, in list order. The array is
     * stored as a JSON string under KEY_RESULT.
     */
    private fun createResultBundle(descInfo: List<BrandDescInfo>): Bundle {
        val descArray = JsonArray()
        for (info in descInfo) {
            val descObj = JsonObject()
            descObj.addProperty(KEY_BRAND_CODE, info.brandCode)
            descObj.addProperty(KEY_DESCRIPTION, info.brandDesc)
            descArray.add(descObj)
        }
        val bundle = Bundle()
        bundle.putString(KEY_RESULT, Gson().toJson(descArray))
        return bundle
    }

    private fun isAllBrandDescriptionsEmpty(descInfo: List<BrandDescInfo>): Boolean {
        return descInfo.all { it.brandDesc.isNullOrBlank() }
    }

    /**
     * Reached from call() with query_brand_list. Bundle.getInt returns 0 when supportEntry is
     * absent, so a missing key queries entry 0. Rows are filtered after they are read, so the
     * array can be empty even when the cursor has rows.
     */
    private fun getBrandInfoByEntry(extras: Bundle?): Bundle? {
        LogUtils2.d(TAG) { "call getBrandListByEntry()" }
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val supportEntry = extras.getInt(KEY_SUPPORT_ENTRY)
            serviceSwitchDao.queryCursorBySupportEntry(supportEntry)?.use { cursor ->
                val brandListArray = JsonArray()
                cursor.moveToFirst()
                do {
                    val brandSwitchIndex = cursor.getColumnIndex("brand_switch")
                    val brandCodeIndex = cursor.getColumnIndex("brand_code")
                    val brandNameIndex = cursor.getColumnIndex("brand_name")
                    val brandIconIndex = cursor.getColumnIndex("brand_icon")
                    val packageNameIndex = cursor.getColumnIndex("appPkg")
                    val subdomainType = cursor.getColumnIndex("type_flag")
                    val subdomainEnable = cursor.getColumnIndex("subdomain_enable")
                    val brandSwitch = cursor.getInt(brandSwitchIndex)
                    val brandCode = cursor.getString(brandCodeIndex)
                    val brandName = cursor.getString(brandNameIndex)
                    val brandIcon = cursor.getString(brandIconIndex)
                    val hosPkgName = cursor.getString(packageNameIndex)
                    val typeFlag = cursor.getInt(subdomainType)
                    val enable = cursor.getInt(subdomainEnable)
                    // 仅返回type_flag与subdomain_enable均为1的品牌
                    if (typeFlag == 1 && enable == 1) {
                        val brandListObj = JsonObject()
                        brandListObj.addProperty(KEY_BRAND_CODE, brandCode.orEmpty())
                        brandListObj.addProperty(KEY_BRAND_SWITCH, brandSwitch)
                        brandListObj.addProperty(KEY_BRAND_NAME, brandName.orEmpty())
                        brandListObj.addProperty(KEY_BRAND_ICON, brandIcon.orEmpty())
                        // The host package comes from the appPkg column and is sent under
                        // hostPkgName.
                        brandListObj.addProperty(KEY_HOST_PKG_NAME, hosPkgName.orEmpty())
                        brandListArray.add(brandListObj)
                    }
                } while (cursor.moveToNext())
                val bundle = Bundle()
                bundle.putString(KEY_RESULT, Gson().toJson(brandListArray))
                return bundle
            }
        }.getOrElse {
            LogUtils2.w(TAG, "get getBrandListByEntry error:${it.message}")
            return null
        }
        return null
    }

    /**
     * 根据包名查询开关
     */
    private fun getSwitchByPackageName(extras: Bundle?): Bundle? {
        LogUtils2.d(TAG) { "call getSwitchByPackageName()" }
        kotlin.runCatching {
            if (extras == null) {
                return null
            }
            val packageName = extras.getString(KEY_PACKAGENAME)
            if (packageName.isNullOrBlank()) {
                LogUtils2.w(TAG, "getSwitchByPackageName failed,the getSwitchByPackageName is empty")
                return null
            }
            LogUtils2.d(TAG) { "packageName:${packageName}" }
            serviceSwitchDao.getSwitchByPackageName(packageName)?.use {
                val switchByPackageNameArray = JsonArray()
                if (!it.moveToFirst()) {
                    LogUtils2.i(TAG, "getSwitchByPackageName is null")
                    return null
                }
                do {
                    val subdomainSwitchIndex = it.getColumnIndex("sub_domain_switch")
                    val brandSwitchIndex = it.getColumnIndex("brand_switch")
                    val closeEntryIndex = it.getColumnIndex("close_entry")
                    val subdomainSwitch = it.getInt(subdomainSwitchIndex)
                    val brandSwitch = it.getInt(brandSwitchIndex)
                    val closeEntry = it.getInt(closeEntryIndex)
                    val subDomainObj = JsonObject()
                    subDomainObj.addProperty(KEY_BRAND_SWITCH, brandSwitch)
                    subDomainObj.addProperty(KEY_SUBDOMAIN_SWITCH, subdomainSwitch)
                    subDomainObj.addProperty(KEY_CLOSE_ENTRY, closeEntry)
                    switchByPackageNameArray.add(subDomainObj)
                } while (it.moveToNext())
                val bundle = Bundle()
                bundle.putString(KEY_RESULT, Gson().toJson(switchByPackageNameArray))
                return bundle
            } ?: run {
                LogUtils2.i(TAG, "getSwitchByPackageName is null")
                return null
            }
        }.getOrElse {
            LogUtils2.w(TAG, "getSwitchByPackageName error:${it.message}")
            return null
        }
    }

    /**
     * 根据subdomain和packageName，获取应用开关状态
     */
    private fun getSwitchStateByPackageName(extras: Bundle?): Bundle {
        LogUtils2.d(TAG) { "call getSwitchStateByPackageName." }
        if (extras == null) {
            LogUtils2.notice(TAG, "getSwitchStateByPackageName, extras is null.")
            return resultData(CODD_FAILED, MESSAGE_BUNDLE_NULL, true)
        }
        val subdomain = extras.getString(KEY_SUBDOMAIN)
        val packageName = extras.getString(KEY_PACKAGENAME)
        if (subdomain.isNullOrEmpty()) {
            LogUtils2.notice(TAG, "getSwitchStateByPackageName, subdomain is null.")
            return resultData(CODD_FAILED, MESSAGE_SUBDOMAIN_NULL, true)
        }
        // 1、根据二级域名获取所有开关数据
        val switchesForSubdomain = serviceSwitchDao.getBySubDomain(subdomain)
        // 2、根据二级域名获取品牌信息
        if (packageName.isNullOrEmpty()) {
            LogUtils2.notice(TAG, "getSwitchStateByPackageName, packageName is null.")
            return resultData(CODD_FAILED, MESSAGE_PACKAGE_NAME_NULL, true)
        }
        // The package is matched through subdomainDao. The entity whose appPkg equals packageName
        // supplies the brandCode, which then selects one of the subdomain's switch rows. Example:
        // subdomain s with entities (p1, B1) and (p2, B2), queried with packageName p2, uses the
        // switch row for B2.
        val subdomains = subdomainDao.findBySubDomain(subdomain)
        val subdomainEntity = subdomains?.firstOrNull { it.appPkg == packageName }

        LogUtils2.d(TAG) { "service switch info:$switchesForSubdomain" }
        LogUtils2.d(TAG) { "subdomain entity:$subdomainEntity" }
        if (subdomainEntity == null) {
            return resultData(CODD_FAILED, MESSAGE_NOT_FOUND_PACKAGENAME, true)
        }
        // 3、分别查询二级域名开关状态、品牌开关状态，返回
        val metaswitch =
            switchesForSubdomain.firstOrNull { it.brandCode == subdomainEntity.brandCode }
                ?: return resultData(CODD_FAILED, MESSAGE_NOT_FOUND_PACKAGENAME, true)
        // Example: subDomainSwitch 0 and brandSwitch 1 give true; both at 0 give false.
        val result = metaswitch.subDomainSwitch == SWITCH_ON || metaswitch.brandSwitch == SWITCH_ON
        return resultData(CODE_SUCCESS, MESSAGE_SUCCESS, result)
    }

    /**
     * 获取所有二级域名的开关状态
     */
    private fun getAllSwitchState(): Bundle {
        LogUtils2.d(TAG) { "call getAllSwitchState." }
        //获取所有二级域名开关数据
        val serviceSwitches = serviceSwitchDao.getAll()
        val subdomainResult = HashMap<String, Boolean>()
        serviceSwitches.forEach {
            subdomainResult[it.subDomain] = it.subDomainSwitch == SWITCH_ON
        }
        LogUtils2.d(TAG) { "result: $subdomainResult" }
        //组建bundle返回
        return resultAllData(CODE_SUCCESS, MESSAGE_SUCCESS, subdomainResult)
    }

    /**
     * KEY_RESULT holds a JSON object string such as {"a":true,"b":false}. If building it throws,
     * the bundle still carries whatever was put before the failure.
     */
    private fun resultAllData(code: Int, message: String, map: Map<String, Boolean>): Bundle {
        val bundle = Bundle()
        kotlin.runCatching {
            bundle.putInt(KEY_CODE, code)
            bundle.putString(KEY_MESSAGE, message)
            bundle.putString(KEY_RESULT, JSONObject(map).toString())
        }.onFailure {
            LogUtils2.w(TAG, "resultAllData error: ${it.message}")
        }
        return bundle
    }

    private fun resultData(code: Int, message: String, result: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putInt(KEY_CODE, code)
        bundle.putString(KEY_MESSAGE, message)
        bundle.putBoolean(KEY_SWITCH_STATE, result)
        return bundle
    }

    /**
     * Answers one row, under the subdomainSwitch column, holding the value nordeViaDao returns for
     * the service id in pathSegments[1]. A blank id gives null. There is no runCatching here, so a
     * DAO exception reaches the caller of query.
     */
    private fun getAddressTaxiSwitch(uri: Uri): Cursor? {
        LogUtils2.d(TAG) { "call getAddressTaxi()" }
        uri.pathSegments[1].takeIf { it.isNotBlank() }?.let {
            val serviceId = it
            //从本地数据库中，匹配serviceID 的开关，并返回具体的开关值
            nordeViaDao.getSwitchByServiceId(serviceId).let { switch ->
                LogUtils2.d(TAG) { "serviceId:$serviceId,switch:$switch" }
                val cursor = MatrixCursor(arrayOf(KEY_SUBDOMAIN_SWITCH))
                cursor.addRow(arrayOf(switch))
                return cursor
            }
        }
        return null
    }

    /**
     * Every path ends in a one-row cursor under supportEntry, with -1 when nothing is found, the
     * id is blank or an exception is caught. Services with serviceCategory 2 or supportType 1 take
     * the nordeViaDao path. All others go through the service cache to a subdomain and brand code,
     * and then to subdomainDao.
     */
    private fun getSupportEntryByServiceId(uri: Uri): Cursor? {
        LogUtils2.d(TAG) { "call getSupportEntryByServiceId()" }
        kotlin.runCatching {
            val serviceId = uri.pathSegments[1]
            if (serviceId.isNullOrBlank()) {
                LogUtils2.w(TAG, "getSupportEntryByServiceId failed,the serviceId is empty")
                val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                cursor.addRow(arrayOf(DEFAULT_ENTRY))
                return cursor
            }
            LogUtils2.d(TAG) {
                "serviceId:$serviceId"
            }
            val apkService = serviceWrapper.findServiceById(serviceId)
            //判断服务类型
            if (apkService?.serviceCategory == SUPPORT_TYPE_TWO || apkService?.supportType == NUMBER_ONE) {
                LogUtils2.i(TAG, "get system service entrance")
                val nordeViaEntity = nordeViaDao.findByServiceId(serviceId)
                //查询 nordeViaEntity服务ID对应的开关，并具体的开关值
                if (nordeViaEntity != null) {
                    // The result is supportEntry with the closeEntry bits cleared; the second AND
                    // with supportEntry leaves that value unchanged. Example: supportEntry 0x83
                    // and closeEntry 0x80 give 0x03. The SharedPrefs close_entry mask is not
                    // applied on this path.
                    val finalSwitch = (nordeViaEntity.supportEntry and
                            nordeViaEntity.closeEntry.inv())
                        .let {
                            nordeViaEntity.supportEntry.and(it)
                        }
                    val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                    cursor.addRow(arrayOf(finalSwitch))
                    return cursor
                } else {
                    val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                    cursor.addRow(arrayOf(DEFAULT_ENTRY))
                    return cursor
                }
            } else {
                //非系统服务，同步拉取最终的入口能力
                LogUtils2.i(TAG, "get app service entrance")
                // runBlocking waits for the cache lookup on the calling thread, so this query does
                // not return until getServiceCachesByIds does.
                val subDomainEntity = runBlocking(EmptyCoroutineContext) {
                    CloudEntityManager.init()
                    CloudEntityManager.serviceCacheDao().getServiceCachesByIds(listOf(serviceId))
                }
                // An empty cache answer yields -1 without consulting subdomainDao.
                if (subDomainEntity.isEmpty()) {
                    //如果查询结果为空，则返回-1
                    LogUtils2.d(TAG) {
                        "findSeedlingByServiceIds result is null"
                    }
                    val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                    cursor.addRow(arrayOf(DEFAULT_ENTRY))
                    return cursor
                } else {
                    //获取二级域名
                    val subDomain = subDomainEntity[0].subDomain
                    //获取品牌ID
                    val brandCode = subDomainEntity[0].brandCode
                    LogUtils2.d(TAG) {
                        "subdomain:$subDomain,brandCode:$brandCode"
                    }
                    if (subDomain.isNullOrBlank() || brandCode.isNullOrBlank()) {
                        val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                        cursor.addRow(arrayOf(DEFAULT_ENTRY))
                        return cursor
                    }
                    //查询 二级域名和品牌ID 对应的开关和入口值
                    val resultEntity = subdomainDao.findSwitchByKey(
                        subDomain,
                        brandCode
                    )
                    if (resultEntity != null) {
                        // Closed bits come from both the SharedPrefs close_entry mask and the
                        // entity's closeEntry. Example: support entry 0x83, mask 0x01 and
                        // closeEntry 0x80 give 0x83 and not 0x81, which is 0x02.
                        var finalSwitch = subdomainDao
                            .getSupportEntry(resultEntity.subDomain, resultEntity.brandCode)
                        val spCloseEntry = SharedPrefs.getInt("close_entry")
                        val finalCloseEntry = (spCloseEntry or resultEntity.closeEntry).inv()
                        finalSwitch = finalSwitch.and(finalCloseEntry)
                        val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                        cursor.addRow(arrayOf(finalSwitch))
                        return cursor
                    } else {
                        val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
                        cursor.addRow(arrayOf(DEFAULT_ENTRY))
                        return cursor
                    }
                }
            }
        }.getOrElse {
            LogUtils2.w(TAG, "getSupportEntryByServiceId error:${it.message}")
            val cursor = MatrixCursor(arrayOf(KEY_SUPPORT_ENTRY))
            cursor.addRow(arrayOf(DEFAULT_ENTRY))
            return cursor
        }
    }

    /**
     * Returns true when resultDao holds data for an affected subdomain. A non-empty brandCode
     * takes precedence and checks every switch row of that brand; otherwise the subdomain is
     * matched directly. Both arguments null or empty give false, and so does an empty result
     * table.
     */
    private fun isDecisionData(brandCode: String? = null, subdomain: String? = null): Boolean {
        CloudEntityManager.init()
        val allDecisionData = CloudEntityManager.resultDao().getAll()
        if (!allDecisionData.isNullOrEmpty()) {
            if (!brandCode.isNullOrEmpty()) {
                for (entity in serviceSwitchDao.getByBrandCode(brandCode)) {
                    if (allDecisionData.firstOrNull { it.subDomain == entity.subDomain } != null) {
                        return true
                    }
                }
            } else if (!subdomain.isNullOrEmpty()) {
                return allDecisionData.firstOrNull { it.subDomain == subdomain } != null
            }
        }
        return false
    }

    /**
     * Returns true only when scene results exist and one of them names this subdomain. A null or
     * empty subdomain gives false.
     */
    private fun isNeedNotifyReQuerySceneResult(subdomain: String? = null): Boolean {
        val allSceneResult = sceneResultDao.getAll()
        if (allSceneResult.isNullOrEmpty()) {
            LogUtils2.notice(TAG, "isNeedNotifyReQuerySceneResult: allDecisionData is null or empty")
            return false
        }
        if (subdomain.isNullOrEmpty()) {
            return false
        }
        return allSceneResult.firstOrNull { it.subDomain == subdomain } != null
    }

    override fun getType(uri: Uri): String? {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Each handler returns the given URI with a number appended: the count the DAO returns on
        // success, 1 from the supportEntry path, or -1 on invalid input or failure. Example:
        // insert_brand_switch with a count of 3 gives .../insert_brand_switch/3.
        return when (uriMatcher.match(uri)) {
            MATCHER_UPDATE_BRAND_SWITCH -> updateBrandSwitch(uri, values)
            MATCHER_UPDATE_SUBDOMAIN_SWITCH -> updateSubDomainSwitch(uri, values)
            MATCHER_UPDATE_BRAND_DOMAIN_SWITCH -> updateDomainSwitch(uri, values)
            MATCHER_UPDATE_BRAND_ENTRANCE_SWITCH -> updateEntranceSwitchByBrand(uri, values)
            MATCHER_UPDATE_ENTRANCE_SWITCH -> updateEntranceSwitchBySupportEntry(uri, values)
            else -> {
                LogUtils2.e("insert error, can not match insert uri")
                ContentUris.withAppendedId(uri, -1)
            }
        }
    }

    /**
     * 根据二级域名，修改二级域名的开关
     * 当输入URl 是
     * "content://com.oplus.garsatia.ums.settings/insert_subdomain_switch" ,调用此方法
     */
    @SuppressLint("WrongConstant")
    private fun updateSubDomainSwitch(uri: Uri, values: ContentValues?): Uri {
        LogUtils2.d(TAG) { "call updateSubDomainSwitch()" }
        kotlin.runCatching {
            values?.let {
                val subDomain: String? = it.getAsString("subdomain")
                val switches = it.getAsInteger("switchStatus")
                if (subDomain.isNullOrBlank()) {
                    LogUtils2.w(TAG, "updateSubDomainSwitch failed,the subdomain is empty")
                    return ContentUris.withAppendedId(uri, -1)
                }
                // && binds tighter than ||, so this rejects null or any value that is neither 0
                // nor 1; for example, 2 is rejected.
                if (switches == null || switches != 1 && switches != 0) {
                    LogUtils2.w(TAG, "updateSubDomainSwitch failed,the switch value is wrong:$switches")
                    return ContentUris.withAppendedId(uri, -1)
                }
                LogUtils2.d(TAG) { "subdomain:$subDomain,switchStatus:$switches" }
                val result =
                    serviceSwitchDao.updateSubDomainSwitch(switches, subDomain)
                LogUtils2.d(TAG) { "updateSubDomainSwitch result : $result" }
                if (result > 0) {
                    AnimChannelData.onServiceSwitchChange(switches, subDomain)
                    // 通知二级域名开关变更
                    LogUtils2.d(TAG) { "notifySubdomainSwitchChange" }
                    AppContextHolder.appContext.contentResolver.notifyChange(
                        NOTIFY_SUBDOMAIN_SWTICH_URI,
                        null,
                        FLAG_CONTENT_RESOLVER_NO_DELAY
                    )
                    // 通知Metis开关变更
                    LogUtils2.d(TAG) { "notifyMetisSwitchChange" }
                    AppContextHolder.appContext.contentResolver.notifyChange(
                        NOTIFY_SWITCH_METIS_URI,
                        null,
                        FLAG_CONTENT_RESOLVER_NO_DELAY
                    )
                    // Decision results are republished only when resultDao already holds data for
                    // this subdomain. A re-query is requested only when a scene result names it.
                    if (isDecisionData(null, subDomain)) {
                        DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
                    }
                    // 通知入口重新查询场景结果
                    if (isNeedNotifyReQuerySceneResult(subDomain)) {
                        LogUtils2.i(TAG, "updateSubDomainSwitch: notify the entrance to re-query the scene results")
                        DecisionStoreHelper.requestReQuery()
                    }
                }
                // Returned even when result is 0, so a caller sees .../0 when no row matched the
                // subdomain.
                return ContentUris.withAppendedId(uri, result.toLong())
            }
        }.getOrElse {
            LogUtils2.w(TAG, "updateSubDomainSwitch error:${it.message}")
        }
        return ContentUris.withAppendedId(uri, -1)
    }

    /**
     * 根据品牌code 修改品牌的开关
     * 当输入URl 是
     * "content://com.oplus.garsatia.ums.settings/insert_brand_switch" ,调用此方法
     * 需要调用此方法的json 例子如下
     * {
     * "brandCode": 002,
     * "switchStatus": 0
     * }
     */
    private fun updateBrandSwitch(uri: Uri, values: ContentValues?): Uri {
        LogUtils2.d(TAG) { "call updateBrandSwitch()" }
        kotlin.runCatching {
            values?.let {
                val brandCode = it.getAsString("brandCode")
                val switch = it.getAsInteger("switchStatus")
                if (brandCode.isNullOrBlank()) {
                    LogUtils2.w(TAG, "updateBrandSwitch failed,the brandCode is empty")
                    return ContentUris.withAppendedId(uri, -1)
                }
                if (switch == null || switch != 0 && switch != 1) {
                    LogUtils2.w(TAG, "updateBrandSwitch failed,the switch value is wrong:$switch")
                    return ContentUris.withAppendedId(uri, -1)
                }
                LogUtils2.d(TAG) { "brand info brandCode:$brandCode,switchStatus:$switch" }
                val result: Int = serviceSwitchDao.updateBrandSwitch(switch, brandCode)
                LogUtils2.d(TAG) { "updateBrandSwitch result : $result" }
                if (result > 0) {
                    // 通知流体云开关变更
                    notifyFluidSwitchChange()
                    if (isDecisionData(brandCode, null)) {
                        DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
                    }
                }
                return ContentUris.withAppendedId(uri, result.toLong())
            }
        }.getOrElse {
            LogUtils2.w(TAG, "updateBrandSwitch error:${it.message}")
        }
        return ContentUris.withAppendedId(uri, -1)
    }

    /**
     * 根据品牌code 修改domain 的开关
     * 当输入URl 是
     * "content://com.oplus.garsatia.ums.settings/insert_brand_domain_switch" ,调用此方法
     * 需要调用此方法的json 例子如下
     * {
     * "brandCode": 002,
     * "switchStatus": 0,
     * "domains":"com,fr,gg"
     * }
     *
     */
    private fun updateDomainSwitch(uri: Uri, values: ContentValues?): Uri {
        LogUtils2.d(TAG) { "call updateDomainSwitch()" }
        kotlin.runCatching {
            values?.let {
                val brandCode = it.getAsString("brandCode")
                val switch = it.getAsInteger("switchStatus")
                val domain = it.getAsString("domains")
                LogUtils2.d(TAG) { "brandCode:$brandCode,switchStatus:$switch,domains:$domain" }
                if (switch == null || switch != 0 && switch != 1) {
                    LogUtils2.w(TAG, "updateDomainSwitch failed,the switch value is wrong:$switch")
                    return ContentUris.withAppendedId(uri, -1)
                }
                if (brandCode.isNullOrEmpty()) {
                    LogUtils2.w(TAG, "brandCode is empty")
                    return ContentUris.withAppendedId(uri, -1)
                }
                if (domain.isNullOrEmpty()) {
                    LogUtils2.w(TAG, "domains is empty")
                    return ContentUris.withAppendedId(uri, -1)
                }
                val domainList = domain.split(DELIMITER).toList()
                val result: Int =
                    serviceSwitchDao.updateSwitch(switch, brandCode, domainList)
                LogUtils2.d(TAG) { "updateDomainSwitch result : $result" }
                if (result > 0) {
                    // 通知流体云开关变更
                    notifyFluidSwitchChange()
                    if (isDecisionData(brandCode, null)) {
                        DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
                    }
                }
                return ContentUris.withAppendedId(uri, result.toLong())
            }
        }.getOrElse {
            LogUtils2.w(TAG, "updateDomainSwitch error:${it.message}")
        }
        return ContentUris.withAppendedId(uri, -1)
    }

    /**
     * 根据品牌code 修改 品牌入口的开关
     * 当输入URl 是
     * "content://com.oplus.garsatia.ums.settings/insert_brand_entrance_switch" ,调用此方法
     * 需要调用此方法的json 例子如下
     * {
     * "brandCode": 002,
     * "disabledEntrance": 1
     * }
     */
    private fun updateEntranceSwitchByBrand(uri: Uri, values: ContentValues?): Uri {
        LogUtils2.d(TAG) { "call updateBrandEntranceSwitch()" }
        kotlin.runCatching {
            values?.let {
                val brandCode = it.getAsString("brandCode")
                val disabledEntrance = it.getAsInteger("disabledEntrance")
                // A missing disabledEntrance makes this comparison throw when unboxing.
                // runCatching catches it and the method returns -1. Only negative values are
                // rejected, so any non-negative mask passes.
                if (disabledEntrance < NUMBER_ZERO) {
                    LogUtils2.w(TAG, "updateEntranceSwitchByBrand failed,the disabledEntrance value is wrong:$disabledEntrance")
                    return ContentUris.withAppendedId(uri, -1)
                }
                LogUtils2.d(TAG) { logBrandEntranceUpdate(brandCode, disabledEntrance) }
                if (brandCode.isNullOrBlank()) {
                    return ContentUris.withAppendedId(uri, -1)
                }
                val subdomains = serviceSwitchDao.getEnabledByBrandCode(brandCode)
                // When the brand has no enabled subdomain, nothing is written and -1 is returned.
                if (!subdomains.isNullOrEmpty()) {
                    // Read before the update so it can be compared with the value read back
                    // afterwards. Only the first enabled row is compared, so the other rows cannot
                    // trigger the voice notification.
                    var oldCloseEntry = subdomains[0].closeEntry
                    val result: Int =
                        serviceSwitchDao.updateCloseEntry(disabledEntrance!!, brandCode)
                    if (result > 0) {
                        notifyFluidSwitchChange()
                        // 耳机入口位发生变化时，通知语音入口
                        val subdomain = serviceSwitchDao.getEnabledByBrandCode(brandCode)
                        if (!subdomain.isNullOrEmpty()) {
                            var newCloseEntry = subdomain[0].closeEntry
                            // True exactly when the headset bit differs between old and new, which
                            // is the same test as ((old xor new) and headSetEntrance) != 0.
                            if ((oldCloseEntry and headSetEntrance) != 0 &&
                                (newCloseEntry and headSetEntrance) == 0 ||
                                (oldCloseEntry and headSetEntrance) == 0 &&
                                (newCloseEntry and headSetEntrance) != 0
                            ) {
                                notifyVoiceSwitchChange()
                            }
                        }
                        if (isDecisionData(brandCode, null)) {
                            DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
                        }
                    }
                    LogUtils2.d(TAG) { "updateEntranceSwitchByBrand result : $result" }
                    return ContentUris.withAppendedId(uri, result.toLong())
                } else {
                    return ContentUris.withAppendedId(uri, -1)
                }
            }
        }.getOrElse {
            LogUtils2.w(TAG, "updateEntranceSwitchByBrand error:${it.message}")
        }
        return ContentUris.withAppendedId(uri, -1)
    }

    /**
     * @param uri 用于处理主动操作视图对应的入口能力
     * content://com.oplus.garsatia.ums.settings/insert_entrance_switch
     * @param values 代表传入的key-value对象
     */
    private fun updateEntranceSwitchBySupportEntry(uri: Uri, values: ContentValues?): Uri {
        LogUtils2.i(TAG, "call updateEntranceSwitchBySupportEntry()")
        kotlin.runCatching {
            values?.let {
                val supportEntry = it.getAsInteger("supportEntry")
                val disabledEntrance = it.getAsInteger("disabledEntrance")
                if (disabledEntrance < NUMBER_ZERO) {
                    LogUtils2.d(TAG) {
                        "updateEntranceSwitchBySupportEntry failed," +
                            "the disabledEntrance value is wrong:$disabledEntrance"
                    }
                    return ContentUris.withAppendedId(uri, -1)
                }
                LogUtils2.d(TAG) { "entry:$supportEntry,disabledEntrance:$disabledEntrance" }
                // The mask is written before any notification, so observers that re-read on the
                // notification already see the new value.
                setCloseEntryToSP(supportEntry!!, disabledEntrance!!)
                notifyFluidSwitchChange()
                // 耳机入口发生变化，通知语音入口
                if ((supportEntry and headSetEntrance) != NUMBER_ZERO) {
                    notifyVoiceSwitchChange()
                }
                DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
                return ContentUris.withAppendedId(uri, 1)
            }
        }.getOrElse {
            LogUtils2.w(TAG, "updateEntranceSwitchByEntry error:${it.message}")
        }
        return ContentUris.withAppendedId(uri, -1)
    }

    // 根据开关状态更新本地保存的关闭入口
    private fun setCloseEntryToSP(entry: Int, disabledEntrance: Int) {
        // Builds the stored close-entry mask from the current one. Example: stored 0 with
        // disabledEntrance 1 gives 0; stored 0x80 with entry 0x80 and disabledEntrance 1 gives
        // 0x80 and not 0x80 = 0; stored 0x80 with entry 0x01 and disabledEntrance 0 gives 0x81.
        var closeEntry = entry
        val oldCloseEntry = SharedPrefs.getInt("close_entry")
        // When the stored mask is 0 and disabledEntrance is not 1, entry is stored as it is; for
        // example, entry 0x80 with disabledEntrance 0 stores 0x80. When a mask exists, any
        // disabledEntrance other than 1 ORs entry into it.
        if (oldCloseEntry == NUMBER_ZERO) {
            if (disabledEntrance == 1) {
                closeEntry = NUMBER_ZERO
            }
        } else if (disabledEntrance == 1) {
            // The bits of entry are cleared from the stored mask. A bit that is already clear in
            // the stored mask stays clear.
            closeEntry = oldCloseEntry and closeEntry.inv()
        } else {
            closeEntry = closeEntry or oldCloseEntry
        }
        SharedPrefs.putInt("close_entry", closeEntry)
    }

    /**
     * Deletion is not supported. Every call logs and reports 0 rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils2.e("can not match delete uri")
        return NUMBER_ZERO
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        // Updates go through insert() instead, so this path only logs and reports 0 rows.
        LogUtils2.e("can not match update uri")
        return NUMBER_ZERO
    }

    /**
     * Dispatches on method alone; arg is ignored by every handler. Unknown methods give null. Each
     * handler returns null on its own failures, except the two switch-state methods, which always
     * return a Bundle with a code.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return when (method) {
            //批量查询子域名的开关
            METHOD_QUERY_SUBDOMAIN_LIST_SWITCH -> getSubdomainSwitch(extras)
            //根据包名和子域名获取品牌与子域名开关
            METHOD_QUERY_BRAND_SUBDOMAIN_SWITCH -> getBrandAndSubdomainSwitch(extras)
            //根据子域名获取品牌
            METHOD_QUERY_SUBDOMAIN -> getBrandInfoBySubdomain(extras)
            //根据包名查询开关
            METHOD_QUERY_SWITCH_BY_PACKAGENAME -> getSwitchByPackageName(extras)
            //获取品牌code与描述
            METHOD_QUERY_APP_DESCRIPTION -> getAppDescription(extras)
            //获取品牌的名称&包名&开关图标
            METHOD_QUERY_BRAND_LIST -> getBrandInfoByEntry(extras)
            //查询品牌code对应的域名开关
            METHOD_QUERY_BRAND -> getDomainInfo(extras)
            //获取所有子域名开关
            METHOD_GET_ALL_SWITCH_STATE -> getAllSwitchState()
            //根据数据库获取获取子域名的开关
            METHOD_GET_SWITCH_STATE_BY_PACKAGE -> getSwitchStateByPackageName(extras)
            else -> {
                LogUtils2.e("call error, can not match call uri")
                null
            }
        }
    }

    /**
     * 根据uri路径解析brandCode，获取对应的品牌图标
     *
     * @param uri "content://com.oplus.garsatia.ums.settings/query_brand_icon/pkg_xxxx"
     */
    private fun getBrandIconByBrandCode(uri: Uri, callPackage: String? = null): Cursor? {
        LogUtils2.d(TAG) { "getBrandIconByBrandCode()" }
        kotlin.runCatching {
            val brandCode = uri.pathSegments[1]
            val iconUri = getBrandIconInner(brandCode, callPackage)
            if (iconUri != null) {
                val cursor = MatrixCursor(arrayOf(KEY_BRAND_ICON_URL))
                LogUtils2.d(TAG) { logBrandIconUri(iconUri) }
                cursor.addRow(arrayOf(iconUri.toString()))
                return cursor
            }
        }.getOrElse {
            LogUtils2.d(TAG) { "get brand icon path is error:${it.message}" }
        }
        return null
    }

    /**
     * 根据uri中的service_ids参数，获取每个serviceId对应的品牌图标
     *
     * @param uri "content://com.oplus.garsatia.ums.settings/query_brand_icon_by_serviceIds"
     * @return 包含serviceId、图标uri和brandCode的cursor
     */
    private fun getBrandIconByServiceIds(uri: Uri): Cursor? {
        LogUtils2.d(TAG) { "getBrandIconByServiceIds() uri = $uri" }
        kotlin.runCatching {
            val serviceIdString = uri.getQueryParameter(KEY_SERVICEIDS)
            if (!serviceIdString.isNullOrEmpty()) {
                val serviceIds = serviceIdString.split(",")
                CloudEntityManager.init()
                var serviceEntityList = CloudEntityManager.serviceCacheDao().getServiceCachesByIds(serviceIds)
                LogUtils2.d(TAG) {
                    "getBrandIconByServiceIds service_cache " +
                        "serviceIdString = $serviceIdString, serviceIds = $serviceIds, " +
                        " serviceEntityList = $serviceEntityList"
                }
                CloudEntityManager.init()
                var serviceEntityByIdList = CloudEntityManager.seedlingCacheInfoByIdDao.getServiceCachesByIds(serviceIds)
                LogUtils2.d(TAG){
                    "getBrandIconByServiceIds service_cache_by_id " +
                            "serviceIdString = $serviceIdString, serviceIds = $serviceIds, " +
                            "serviceEntityByIdList = $serviceEntityByIdList"
                }
                val columnNames = arrayOf(COLUMN_SERVICE_ID, COLUMN_ICON_URI, COLUMN_BRAND_CODE)
                val cursor = MatrixCursor(columnNames)
                // When this AccessUtil check passes, the subdomains from both cache lists are
                // merged, sorted and passed through BrandIconHelper.dedupe. Any that remain are
                // handed to BrandIconHelper.prefetch before the rows are built.
                if (AccessUtil.isColorOs15()) {
                    LogUtils2.i(TAG, "getBrandIconByServiceIds isUnderColorOS15")
                    val icons = mutableListOf<String>()
                    val subdomain1 = serviceEntityList.mapNotNull { it.subDomain }
                    icons.addAll(subdomain1)

                    val subdomain2 = serviceEntityByIdList.mapNotNull { it.subDomain }
                    icons.addAll(subdomain2)
                    icons.sort()
                    val distinctIcons = BrandIconHelper.dedupe(icons)
                    if (distinctIcons.isNotEmpty()) {
                        BrandIconHelper.prefetch(distinctIcons)
                    }
                }

                serviceIds.forEach { serviceId ->
                    val serviceCacheInfo = serviceEntityList.firstOrNull { it.serviceId == serviceId }
                    var matchedBrandCode = serviceCacheInfo?.brandCode

                    if (matchedBrandCode == null) {
                        val serviceEntityByIdNullable = serviceEntityByIdList.firstOrNull { it.serviceId == serviceId }
                        matchedBrandCode = serviceEntityByIdNullable?.brandCode
                    }

                    // No calling package is passed here, so the grant goes through
                    // UriPermissionUtils rather than to a specific package.
                    val iconUri = getBrandIconInner(matchedBrandCode)
                    cursor.addRow(arrayOf(serviceId, iconUri, matchedBrandCode))
                }
                return cursor
            } else {
                LogUtils2.w(TAG, "getBrandIconByServiceIds() serviceIdString = $serviceIdString!")
                return null
            }
        }.getOrElse {
            LogUtils2.d(TAG) { "getBrandIconByServiceIds error:${it.message}" }
        }
        return null
    }

    /**
     * 根据brandCode获取品牌图标的uri，并为调用方授予读取权限
     *
     * @param brandCode 品牌code
     * @return 图标uri，获取失败时为null
     */
    @Throws(InterruptedException::class)
    private fun getBrandIconInner(brandCode: String?, callPackage: String? = null): Uri? {
        if (brandCode.isNullOrEmpty()) {
            LogUtils2.w(TAG, "getBrandIconByBrandCode failed,the brandCode value is empty")
            return null
        }
        val file =
            CloudSettingUtils.getBrandIcon(subdomainDao, brandIconDao, brandCode) ?: return null
        val context = AppContextHolder.appContext
        val fileProviderAuthority =
            context.packageName + CARD_FILE_PROVIDER_AUTHORITY_SUFFIX
        FileUriHelper.getUriForFile(context, fileProviderAuthority, file)?.let { uri ->
            callPackage?.apply {
                context.grantUriPermission(
                    this,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            } ?: UriPermissionUtils.grantUriPermissions(AppContextHolder.application, uri)
            LogUtils2.i(TAG, "brand icon, uri:$uri")
            return uri
        }
        return null
    }
}
