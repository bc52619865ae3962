/*
 * Builds read-only MatrixCursor and Bundle results about subdomains and brand entries from
 * ServiceSwitchDao queries, copying rows into new cursors with fixed column names. The lookups may
 * also check subdomains against the cloud through a blocking call to QueryCloudSubdomainUtil.
 * getSubdomainInfo and getBrandInfo start an unawaited background task on the shared single
 * scheduled executor on every call. getBrandInfo calls getBrandCodeSettingUrl for each qualifying
 * row. In the three cursor and bundle lookups, any Throwable is logged and becomes a null result
 * instead of being thrown.
 */
package com.garsatia.server.content.servicecore.utils

import android.annotation.SuppressLint
import android.content.Intent
import android.database.MatrixCursor
import android.os.Bundle

import brand.BrandInfo

import com.google.gson.Gson
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil
import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDao
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import app.prefs.SharedPrefs as PreferenceUtil
import com.oplus.ums.common.thread.ThreadPools.singleScheduledExecutor
import app.advice.WatchDataUtil

object SubdomainInfoUtil {
    private const val TAG = "CloudSettingProvider"

    /**
     * Returns one row per enabled subdomain with supportType always 1. Returns null when the
     * subdomain list is empty, when a DAO cursor query returns null, or when anything throws.
     */
    @JvmStatic
    fun getSubdomainInfo(serviceSwitchDao: ServiceSwitchDao): MatrixCursor? {
        try {
            val subdomainList = serviceSwitchDao.getAllSubDomains()
            // Fire-and-forget: the launched block runs on the single scheduled executor and is not
            // awaited, so building the rows below does not wait for it.
            GlobalScope.launch(singleScheduledExecutor.asCoroutineDispatcher(),
                block = SubdomainInfoUtilUpdateXiaobuChangeClosure())
            if (subdomainList.isNullOrEmpty()) {
                LogUtil.e(TAG, "getSubdomainInfo error," +
                    "the subdomain list is empty")
                return null
            }
            val matrixCursor = MatrixCursor(
                arrayOf(
                    "subdomain", "supportType",
                    "subdomainSwitch", "enable")
                )
            val brandInfoList = serviceSwitchDao.getAllSubDomainNames()
            // When no brand names exist, the cloud and metadata checks are skipped and every
            // subdomain from the switches query is given enable 1.
            if (brandInfoList.isNullOrEmpty()) {
                LogUtil.d(TAG) { "brand info list is empty" }
                // 没有超级应用数据时,所有子域名的enable都设置为1
                return serviceSwitchDao.queryCursorAllSwitches()?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // A null sub_domain becomes an empty string, so the subdomain column never
                        // holds null in this branch.
                        val subdomain = cursor.getString(
                            cursor.getColumnIndex("sub_domain")
                        ) ?: ""
                        val switchStatus = cursor.getInt(
                            cursor.getColumnIndex("sub_domain_switch"))
                        matrixCursor.addRow(
                            arrayOf(subdomain, 1,
                        switchStatus, 1))
                    }
                    // use closes the DAO cursor but returns the MatrixCursor, which the caller
                    // then owns.
                    matrixCursor
                }
            }
            LogUtil.d(TAG) { "subdomainList:$subdomainList" }
            // runBlocking holds the calling thread until the cloud check completes; its result is
            // only tested with contains below.
            val selfResearchBrand =
                runBlocking(EmptyCoroutineContext) {
                    QueryCloudSubdomainUtil.checkSubdomainAvailable(subdomainList)
                }
            LogUtil.d(TAG) { "cloudSubdomainList:$selfResearchBrand" }
            return serviceSwitchDao.queryCursorAllEnabled()?.use { cursor ->
                if (cursor.count > 0) {
                    LogUtil.d(TAG) { "subdomain cursor count:${cursor.count}" }
                }
                while (cursor.moveToNext()) {
                    val domain = cursor.getString(
                        cursor.getColumnIndex("sub_domain"))
                    val switchStatus = cursor.getInt(
                        cursor.getColumnIndex("sub_domain_switch"))
                    // 云端查询到的子域名为1,鉴权通过为0,否则为2
                    val brandInfoFlag = if (selfResearchBrand.isNotEmpty() &&
                        selfResearchBrand.contains(domain)) {
                        // Cloud membership is tested first, so a domain reported by the cloud that
                        // would also pass checkMetaData still gets 1, never 0.
                        1
                    } else if (SubdomainAuthenticationUtil.checkMetaData(domain)) {
                        0
                    } else {
                        LogUtil.d(TAG) { "subdomain:$domain has no permission" }
                        2
                    }
                    matrixCursor.addRow(
                        arrayOf(domain ?: "", 1,
                        switchStatus, brandInfoFlag))
                }
                matrixCursor
            }
        } catch (e: Throwable) {
            // Throwable is caught, so errors as well as exceptions end in the null return below.
            LogUtil.e(TAG, "getSubdomainInfo error:${e.message}")
        }
        return null
    }

    @JvmField
    val BRAND_CODE_LISTS = listOf("10041", "10062")
    /**
     * 根据brandCode获取设置链接
     */
    @JvmStatic
    fun getBrandCodeSettingUrl(brandCode: String, serviceSwitchDao: ServiceSwitchDao): String {
        // Only brand codes in BRAND_CODE_LISTS reach the DAO; any other code leaves the list empty
        // and yields an empty string.
        var queryServiceCode: List<String> = emptyList()
        if (BRAND_CODE_LISTS.contains(brandCode)) {
            queryServiceCode = serviceSwitchDao.getSubDomainsByBrandCode(brandCode)
        }
        return if (queryServiceCode.isNotEmpty() && queryServiceCode
                .contains("traffic_light_reminder")) {
            // 功能设置数据,当前只有红绿灯提醒
            val intent = Intent()
            // The intent names a fixed package, action and category with the brand code as an
            // extra, and toUri with URI_INTENT_SCHEME serialises it to an intent: string that can
            // be rebuilt with Intent.parseUri.
            intent.setPackage("com.coloros.sceneservice")
            intent.setAction("com.oplus.sceneservice.action.SystemSettingMoreActivity")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.putExtra("brandCode", brandCode)
            intent.toUri(Intent.URI_INTENT_SCHEME)
        } else {
            ""
        }
    }

    /**
     * 获取超级应用列表信息
     */
    @JvmStatic
    @SuppressLint("Range")
    fun getBrandInfo(serviceSwitchDao: ServiceSwitchDao): MatrixCursor? {
        try {
            // On the empty path this cursor is closed before returning null; otherwise use below
            // closes it after all rows are read.
            val cursor = serviceSwitchDao.queryCursorAll()
            // Not awaited, so the rows read below do not wait for this update.
            GlobalScope.launch(singleScheduledExecutor.asCoroutineDispatcher()) {
                UpdateSubDomainUtil.updateWhenNordeViaChange()
            }
            if (cursor == null || cursor.count == 0) {
                cursor?.close()
                LogUtil.e(TAG, "getBrandInfo error," +
                    "the cursor data is empty")
                return null
            }
            LogUtil.d(TAG) { "getBrandInfo cursor count:${cursor.count}" }
            // Only rows with type_flag 1 and subdomain_enable 1 are kept; all others are dropped
            // before grouping.
            val supportCodeSub = ArrayList<BrandInfo>()
            val brandInfo = MatrixCursor(
                arrayOf(
                    "brandSwitch", "closeEntry",
                    "brandCode", "brandIcon",
                    "brandName", "supportEntry",
                    "hostPkgName", "appType",
                    "settingUrl")
                )
            // 首先将符合查询条件的行都查询出来,放到集合中
            cursor.use {
                while (it.moveToNext()) {
                    val brandSwitch = it.getInt(it.getColumnIndex(
                        "brand_switch"))
                    val closeEntry = it.getInt(it.getColumnIndex(
                        "close_entry"))
                        .or(PreferenceUtil.getInt("close_entry"))
                    val appType = it.getInt(it.getColumnIndex(
                        "appType"))
                    val brandCode = it.getString(it.getColumnIndex(
                        "brand_code"))
                    val hostPkgName = it.getString(it.getColumnIndex(
                        "appPkg"))
                    val brandName = it.getString(it.getColumnIndex(
                        "brand_name"))
                    val brandIcon = it.getString(it.getColumnIndex(
                        "brand_icon"))
                    val supportEntry = it.getInt(it.getColumnIndex(
                        "support_entry"))
                    val appTypeFlag = it.getInt(it.getColumnIndex(
                        "type_flag"))
                    val subdomainSwitch = it.getInt(it.getColumnIndex(
                        "subdomain_enable"))
                    if (appTypeFlag == 1 && subdomainSwitch == 1) {
                        // getBrandCodeSettingUrl may run one more DAO query for each kept row,
                        // while the cursor is still open.
                        supportCodeSub.add(BrandInfo(brandCode, brandName, brandIcon,
                            hostPkgName, brandSwitch, closeEntry, supportEntry,
                            appType, getBrandCodeSettingUrl(brandCode, serviceSwitchDao)))
                    }
                }
            }
            // If no row qualified, execution falls through to the final return null instead of
            // returning an empty cursor.
            if (supportCodeSub.isNotEmpty()) {
                // mutableMapOf keeps insertion order, so output rows follow the first appearance
                // of each brand code.
                val grouped = mutableMapOf<String, ArrayList<BrandInfo>>()
                // 将brandCode相同的数据进行分组
                supportCodeSub.forEach { item ->
                    val key = item.brandCode
                    if (key !in grouped) {
                        grouped[key] = ArrayList()
                    }
                    grouped[key]?.add(item)
                }
                grouped.forEach { (t, u) ->
                    var supportEntry = 0
                    // Each row's closeEntry already includes the preference, and ORing it in again
                    // changes nothing.
                    var closeEntry = PreferenceUtil
                        .getInt("close_entry")
                    // Name and package start from the first row. Each is then replaced whenever it
                    // is still empty, so it ends as the first non-empty value or empty.
                    // supportEntry ORs every row in the group: for example, 0x1 and 0x4 give 0x5.
                    var hostPkgName = u[0].hostPkgName
                    var brandName = u[0].brandName
                    LogUtil.d(TAG) { "当前超级应用:$t,$brandName" }
                    u.forEach {
                        supportEntry = supportEntry.or(it.supportEntry)
                        closeEntry = closeEntry.or(it.closeEntry)
                        if (hostPkgName.isNullOrEmpty()) {
                            hostPkgName = it.hostPkgName
                        }
                        if (brandName.isNullOrEmpty()) {
                            brandName = it.brandName
                        }
                    }
                    // A group with no non-empty name or package produces no output row.
                    if (brandName.isNullOrEmpty() || hostPkgName.isNullOrEmpty()) {
                        LogUtil.i(TAG, "brandName and hostPackage is empty")
                    } else {
                        // 满足条件时翻转0x800标志位
                        if (WatchDataUtil.isKeyAllowed(supportEntry, t)) {
                            // XOR toggles bit 0x800: 0x5 becomes 0x805, and 0x805 becomes 0x5.
                            supportEntry = supportEntry.xor(0x800)
                        }
                        // Switch, icon, app type and setting URL come only from the group's first
                        // row; a null icon becomes an empty string.
                        brandInfo.addRow(
                            arrayOf(u[0].brandSwitch, closeEntry, t,
                                u[0].brandIcon ?: "", brandName, supportEntry,
                                hostPkgName, u[0].appType, u[0].settingUrl))
                    }
                }
                // This count is of kept rows before grouping, not of rows added to brandInfo.
                LogUtil.i(TAG,
                    "brand count:${supportCodeSub.size}")
                return brandInfo
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG,
                "getBrandInfo error:${e.message}")
        }
        return null
    }

    /**
     * Returns the matching rows as JSON text under the result key. Returns null for a null bundle,
     * a blank subdomain, a supportType outside 1..3, no matching rows, or any thrown error.
     */
    @JvmStatic
    @SuppressLint("Range")
    fun getBrandInfoBySubdomain(serviceSwitchDao: ServiceSwitchDao, bundle: Bundle?): Bundle? {
        if (bundle == null) {
            return null
        }
        try {
            val subdomain = bundle.getString("subdomain")
            // getInt gives 0 when the key is missing, and the range check below rejects 0.
            val supportType = bundle.getInt("supportType")
            LogUtil.i(TAG,
                    """
                subdomain:$subdomain,supportType:$supportType
                """.trimIndent())
            if (subdomain.isNullOrBlank()) {
                LogUtil.i(TAG, "subdomain is empty")
                return null
            }
            if (supportType > 3 ||
                supportType <= 0) {
                LogUtil.i(TAG,
                    "the support type:$supportType is invalid")
                return null
            }
            // Types 2 and 3 also filter by support entry; type 1 filters by subdomain only.
            val cursor = if (supportType ==
                2 || supportType == 3) {
                serviceSwitchDao.queryCursorBySupportEntryAndSubDomain(supportType, subdomain)
            } else {
                serviceSwitchDao.queryCursorBySubDomain(subdomain)
            }
            LogUtil.d(TAG) { "getBrandInfoBySubdomain cursor count:${cursor?.count}" }
            if (cursor == null || cursor.count == 0) {
                cursor?.close()
                LogUtil.i(TAG,
                    "getBrandInfoBySubdomain is null")
                return null
            }
            // Unlike getSubdomainInfo, no metadata check is made here, so the flag is either 1
            // (reported by the cloud) or 0.
            val availableSubdomain = runBlocking(EmptyCoroutineContext) {
                QueryCloudSubdomainUtil.checkSubdomainAvailable(listOf(subdomain))
            }
            val brandInfoFlag = if (availableSubdomain.isNotEmpty() &&
                availableSubdomain.contains(subdomain)) {
                1
            } else {
                0
            }
            // use closes the DAO cursor even though the return happens inside the block.
            cursor.use {
                val brandInfoArray = CloudSettingUtils.cursorToJsonArray(it, brandInfoFlag)
                return Bundle().apply {
                    putString("result", Gson().toJson(brandInfoArray))
                }
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG,
                    "getBrandInfoBySubdomain error:${e.message}")
        }
        return null
    }
}
