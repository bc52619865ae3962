/*
 * Looks up and updates service records held by content providers in other apps. Each operation
 * first asks StaticSdk for a user context. If there is one, the call goes through that context,
 * usually with the URI rewritten by handleUserShareUri. Otherwise it goes through the app's own
 * context. Lookups either parse a JSON string from a provider call() bundle or read a single
 * cursor row. Writes use unstable provider clients that are closed after one call. Most failures
 * are logged and turned into null, empty strings, false or -1 instead of being thrown.
 */
package com.garsatia.server.content.domail

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import com.google.gson.reflect.TypeToken
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.AdviceSettingsConfig
import com.garsatia.server.content.utils.handleUserShareUri
import app.card.Logger2
import app.remoteviews.GsonUtil2 as GsonUtil
import garsatia.decision.NordeViaInfo
import kotlin.collections.listOf

/**
 * 调用 UMS 相关接口的工具类
 */
object SeedlingServiceHelper : ISeedlingService {
    private const val TAG = "SeedlingServiceHelper"
    /**
     * Method name passed to ContentResolver.call; the provider's bundle answer carries the JSON
     * under "nordeViaResult".
     */
    private const val UMS_CALL_QUERY = "queryNordeVia"

    private val URI_UMS_STATICTIS = Uri.parse("content://com.oplus.garsatia.ums.statictis")
    private val UMS_SERVICE_URI = Uri.parse("content://com.oplus.garsatia.ums.decision/subdomain_title")
    /**
     * Built when the object is first initialised, so StaticSdk must already have a context before
     * any member of this helper is touched.
     */
    private val SETTINGS_SUBDOMAIN_URI = Uri.parse("content://${AdviceSettingsConfig.getSettingsPackage(StaticSdk.getContext())}/sub_domain_info")
    /**
     * Appends a path segment to the statistics authority, so inserts go to the same provider that
     * answers queries.
     */
    private val UMS_INSERT_ADVICE_URI = Uri.parse("$URI_UMS_STATICTIS/insert_advice_settings")

    /**
     * 查询指定秧苗
     *
     * @param context 上下文
     * @param serviceId 服务Id
     */
    override fun queryNordeVia(context: Context, serviceId: String): NordeViaInfo? {
        Logger2.debug(
            TAG,
            "queryNordeVia serviceId : $serviceId"
        )
        // A null list (SecurityException or no result) and an empty list both end as null;
        // otherwise only the first element is kept.
        return queryFluidClouds(context, listOf(serviceId))?.takeIf {
            it.isNotEmpty()
        }?.get(0)
    }

    /**
     * 查询流体云秧苗 多个
     *
     * @param context 参数
     * @param serviceIds 服务Id集合
     */
    override fun queryFluidClouds(context: Context, serviceIds: List<String>): List<NordeViaInfo>? {
        Logger2.debug(
            TAG,
            "queryFluidClouds serviceIds : $serviceIds"
        )
        var nordeViaList: List<NordeViaInfo>? = null
        // Only SecurityException is caught here; any other exception from call() or JSON parsing
        // reaches the caller.
        try {
            val bundle = Bundle()
            // 流体云依赖层指定查询方式
            bundle.putInt("queryType", 1004)
            // Wrapped in ArrayList because putSerializable needs a Serializable, which the List
            // interface type does not guarantee.
            bundle.putSerializable("serviceIds", ArrayList(serviceIds))
            val userContext = StaticSdk.getUserContext()
            // Without a user context the caller's context is used with the plain URI; with one,
            // the URI is rewritten and that context's resolver is used.
            val bundleRes = if (userContext == null) {
                context.contentResolver.call(URI_UMS_STATICTIS, UMS_CALL_QUERY, null, bundle)
            } else {
                val uri = URI_UMS_STATICTIS.handleUserShareUri()
                userContext.context.contentResolver.call(uri, UMS_CALL_QUERY, null, bundle)
            }
            // 获取流体云秧苗
            val nordeViaResult = bundleRes?.getString("nordeViaResult")
            Logger2.debug(
                TAG,
                "queryFluidClouds result json : $nordeViaResult",
            )
            // An anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build NordeViaInfo objects and not raw maps.
            val type = object : TypeToken<ArrayList<NordeViaInfo>>() {}.type
            // A missing "nordeViaResult" key gives a null string here, so the outcome depends on
            // how GsonUtil handles null input.
            nordeViaList = GsonUtil.fromJson<ArrayList<NordeViaInfo>>(nordeViaResult, type)
            Logger2.debug(
                TAG,
                "queryFluidClouds fluid cloud list : $nordeViaList"
            )
        } catch (e: SecurityException) {
            Logger2.warn(
                TAG,
                "queryFluidClouds SecurityException," + e.message
            )
        }
        return nordeViaList
    }


    /**
     * 根据 serviceId 查询服务信息
     *
     * @param serviceId 服务Id
     */
    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        Logger2.verbose(TAG, "queryServiceInfo: serviceId = $serviceId")
        // 查询 UMS 中，对应 serviceId 的服务 title
        var name = ""
        var subDomain = ""
        var subDomainDesc = ""
        var icon: Drawable? = null
        var cursor: Cursor? = null
        var client: AutoCloseable? = null
        try {
            val userContext = StaticSdk.getUserContext()
            if (userContext != null) {
                Logger2.debug(
                    TAG,
                    "get IUserContext,call SeedlingServiceHelper query()"
                )
                // The rewritten URI is used both to get the client and to run the query, so the
                // two always agree on the target.
                val uri = UMS_SERVICE_URI.handleUserShareUri()
                // The client is kept open until the returned cursor has been read further down.
                cursor = userContext.acquireUnstableContentProviderClient(uri)?.let {
                    client = it
                    val selection = "serviceId = ?"
                    val selectionArgs = arrayOf(serviceId)
                    it.query(uri, null, selection, selectionArgs, null)
                }
            } else {
                // If no provider client is available, let is skipped and cursor stays null, which
                // is handled below.
                cursor = StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(UMS_SERVICE_URI)
                    ?.let {
                        client = it
                        Logger2.debug(
                            TAG,
                            "get Context,call SeedlingServiceHelper query()"
                        )
                        val selection = "serviceId = ?"
                        val selectionArgs = arrayOf(serviceId)
                        it.query(UMS_SERVICE_URI, null, selection, selectionArgs, null)
                    }
            }
        } catch (e: SecurityException) {
            Logger2.warn(
                TAG,
                "queryFromUMS SecurityException," + e.message
            )
        } catch (e: Exception) {
            Logger2.error(
                TAG,
                "queryFromUMS exception",
                e
            )
        }
        if (cursor == null) {
            Logger2.warn(
                TAG, "query" +
                    ",  the cursor is null"
            )
        } else {
            // The !! is needed because cursor is assigned inside a lambda, so the compiler cannot
            // smart-cast it; the null check above makes it non-null here. use closes the cursor
            // even when reading throws.
            cursor!!.use {
                try {
                    if (!it.moveToFirst()) {
                        // cursor是空的
                        Logger2.warn(
                            TAG, "query" +
                                ",  the cursor is empty"
                        )
                    } else {
                        // Columns are read in order. If "subDomain" is missing,
                        // getColumnIndexOrThrow throws IllegalArgumentException. That is caught
                        // below, and name stays set while the later two stay empty.
                        name = it.getString(it.getColumnIndexOrThrow("name"))
                        subDomain = it.getString(it.getColumnIndexOrThrow("subDomain"))
                        subDomainDesc = it.getString(it.getColumnIndexOrThrow("subDomainDesc"))
                    }
                } catch (e: Exception) {
                    Logger2.error(
                        TAG, "query error",
                        e
                    )
                }
            }
        }

        // Closed only after the cursor is fully read and closed, because the cursor may still
        // depend on the client's connection.
        client?.close()

        try {
            // The icon comes from a fixed package, not from the serviceId. A missing package only
            // leaves icon null.
            icon = StaticSdk.getContext().packageManager.getApplicationIcon("com.heytap.speechassist")
        } catch (e: Throwable) {
            Logger2.error(TAG, "getIcon failure: ", e)
        }
        return SeedlingServiceInfo(serviceId, name, subDomain, subDomainDesc, icon)
    }

    /**
     * 根据 subDomain 关闭子域
     *
     * @param subDomain 子域名
     */
    override fun disableSubDomain(subDomain: String): Boolean {
        Logger2.info(TAG, "disableSubDomain = $subDomain")
        val data = ContentValues().apply {
            // The key gets a fixed prefix, e.g. subDomain "music" becomes "context_aware_music".
            put("sub_domain_key", "context_aware_$subDomain")
        }
        try {
            Logger2.info(TAG, "disableSubDomain data: $data")
            val userContext = StaticSdk.getUserContext()
            return if (userContext == null) {
                Logger2.info(TAG, "get Context,call SeedlingServiceHelper provider")
                StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(SETTINGS_SUBDOMAIN_URI)
                    ?.use {
                        // Success means exactly one row changed. Zero or several rows, or no
                        // client, give false.
                        1 == it.update(SETTINGS_SUBDOMAIN_URI, data, null, null)
                    } ?: false
            } else {
                Logger2.info(TAG, "get IUserContext,call SeedlingServiceHelper provider")
                userContext
                    .acquireUnstableContentProviderClient(SETTINGS_SUBDOMAIN_URI)?.use {
                        1 == it.update(SETTINGS_SUBDOMAIN_URI, data, null, null)
                    } ?: false
            }
        } catch (e: Exception) {
            Logger2.error(
                TAG,
                "disableSubDomain",
                e
            )
        }
        return false
    }


    /**
     * 更新流体云的持久化参数(closeEntry,serviceSwitch)
     * 注意：只需要传递对应情况即可
     *
     * @param serviceId 服务Id
     * @param closeEntry 入口状态，为 null 时不更新
     * @param serviceSwitch 服务开关，为 null 时不更新
     *
     */
    @Throws(RemoteException::class)
    override fun updateNordeVia(
        serviceId: String,
        closeEntry: Int?,
        serviceSwitch: Int?
    ): Long {
        // Stays null unless an insert runs and returns a URI; that decides the -1 result at the
        // end.
        var id: Uri? = null
        // Checks run in order: empty serviceId, both values null, negative closeEntry, then
        // negative serviceSwitch. The first match yields null and skips the insert.
        val contentValues = when {
            serviceId.isEmpty() -> {
                Logger2.paramError(
                    TAG,
                    "content values serviceid not empty"
                )
                null
            }

            closeEntry == null && serviceSwitch == null -> {
                Logger2.paramError(
                    TAG,
                    "content values closeEntry serviceSwitch is null"
                )
                null
            }

            closeEntry != null && closeEntry < 0 -> {
                Logger2.paramError(
                    TAG,
                    "check fluid cloud param fail"
                )
                null
            }

            serviceSwitch != null && serviceSwitch < 0 -> {
                Logger2.paramError(
                    TAG,
                    "check fluid cloud param fail"
                )
                null
            }

            else -> ContentValues().apply {
                put("serviceId", serviceId)
                closeEntry?.takeIf { close -> close > -1 }
                    ?.let { close -> put("closeEntry", close) }
                serviceSwitch?.takeIf { swich -> swich > -1 }
                    ?.let { swich -> put("serviceSwitch", swich) }
            }
        }
        if (contentValues == null) {
            Logger2.paramError(TAG, "please check the param")
        } else {
            // Only SecurityException is caught. A RemoteException from insert propagates, as the
            // @Throws annotation declares.
            try {
                val userContext = StaticSdk.getUserContext()
                if (userContext == null) {
                    Logger2.info(
                        TAG,
                        "update fluid cloud get Context"
                    )
                    id = StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(
                        UMS_INSERT_ADVICE_URI
                    )?.use {
                        it.insert(UMS_INSERT_ADVICE_URI, contentValues)
                    }
                } else {
                    Logger2.info(
                        TAG,
                        "update fluid cloud get IUserContext"
                    )
                    val uri = UMS_INSERT_ADVICE_URI.handleUserShareUri()
                    id = userContext.acquireUnstableContentProviderClient(uri)
                        ?.use {
                            it.insert(UMS_INSERT_ADVICE_URI, contentValues)
                        }
                }
            } catch (e: SecurityException) {
                Logger2.warn(
                    TAG,
                    "update fluid cloud SecurityException," + e.message
                )
            }
        }

        // ContentUris.parseId reads the trailing numeric path segment of the returned URI as the
        // row id; no URI gives -1.
        return if (id != null) ContentUris.parseId(id) else -1L
    }

}
