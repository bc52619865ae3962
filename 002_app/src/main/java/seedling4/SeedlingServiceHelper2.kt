/*
 * Reads and changes service, sub-domain and NordeVia settings held by content providers, and
 * returns them as the SDK's info types. Every public method first asks ContentSdk for a user
 * context; when one exists, the request goes through it, and most paths append the current user id
 * to the URI. Otherwise the plain app context's content resolver is used. Results are taken from
 * cursors, update counts, inserted row URIs, or a JSON string in a call() result Bundle.
 */
package seedling4

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import com.garsatia.server.content.domail.NordeViaInfo
import com.garsatia.server.content.domail.ISeedlingService
import com.garsatia.server.content.domail.SeedlingServiceInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.utils.AdviceSettingsConfig
import com.garsatia.server.content.utils.ServiceInfoParser
import com.garsatia.server.content.utils.UriUserUtils
import app.card.Logger2
import reflect.TypeHolder

/**
 * A singleton, so every URI below is built once, when the object is first used, and shared by all
 * callers.
 */
object SeedlingServiceHelper2 : ISeedlingService {
    private const val TAG = "SeedlingServiceHelper"

    private val statisticsUri = Uri.parse("content://com.oplus.garsatia.ums.statictis")

    private val subDomainTitleUri =
        Uri.parse("content://com.oplus.garsatia.ums.decision/subdomain_title")

    /**
     * This must stay declared before settingsSubDomainUri, because property initializers run in
     * order and that URI embeds this value.
     */
    private var authority = AdviceSettingsConfig.initialized(ContentSdk.config.context)

    private val settingsSubDomainUri = Uri.parse("content://$authority/sub_domain_info")

    /**
     * Built from statisticsUri, so it depends on that field being declared first.
     */
    private val insertAdviceUri = Uri.parse(statisticsUri.toString() + "/insert_advice_settings")

    /**
     * The three fields stay empty strings when no cursor, no row or a read error occurs. If a
     * later column is missing, fields already read keep their values. The icon is fetched in every
     * case.
     */
    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        Logger2.d(TAG, "queryServiceInfo: serviceId = $serviceId")
        var serviceName = ""
        var subDomain = ""
        var subDomainDesc = ""
        queryFromUms(serviceId)?.let { cursor ->
            try {
                // moveToFirst is false for a cursor with no rows, so only the first matching row
                // is ever read.
                if (!cursor.moveToFirst()) {
                    Logger2.e(TAG, "query,  the cursor is empty")
                } else {
                    serviceName = getColumnString(cursor, "name")
                    subDomain = getColumnString(cursor, "subDomain")
                    subDomainDesc = getColumnString(cursor, "subDomainDesc")
                }
            } catch (e: Exception) {
                Logger2.e(TAG, "query error", e)
            } finally {
                // The cursor is closed here in every outcome; queryFromUms leaves closing to this
                // caller.
                cursor.close()
            }
        } ?: Logger2.e(TAG, "query,  the cursor is null")
        return SeedlingServiceInfo(serviceId, serviceName, subDomain, subDomainDesc, getIcon())
    }

    /**
     * The sub-domain is stored under a key prefixed with "context_aware_", so "x" becomes
     * "context_aware_x". The call succeeds only if exactly one row changed; 0 rows, no provider
     * client or any exception gives false.
     */
    override fun disableSubDomain(subDomain: String): Boolean {
        Logger2.v(TAG, "disableSubDomain = $subDomain")
        val data = ContentValues()
        data.put("sub_domain_key", "context_aware_$subDomain")
        return try {
            Logger2.v(TAG, "disableSubDomain data: $data")
            var updatedRows = 0
            val userContext = ContentSdk.config.userContext()
            if (userContext != null) {
                Logger2.v(TAG, "get IUserContext,call $TAG provider")
                // If no provider client can be acquired, the block is skipped and updatedRows
                // stays 0.
                userContext.acquireUnstableContentProviderClient(settingsSubDomainUri)?.use {
                    updatedRows = it.update(settingsSubDomainUri, data, null, null)
                }
            } else {
                Logger2.v(TAG, "get Context,call $TAG provider")
                ContentSdk.config.context.contentResolver
                    .acquireUnstableContentProviderClient(settingsSubDomainUri)?.use { client ->
                        updatedRows = client.update(settingsSubDomainUri, data, null, null)
                    }
            }
            updatedRows == 1
        } catch (e: Exception) {
            Logger2.e(TAG, "disableSubDomain", e)
            false
        }
    }

    @Throws(Exception::class)
    override fun updateNordeVia(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): Long {
        val data = buildNordeViaValues(serviceId, closeEntry, serviceSwitch)
        if (data == null) {
            Logger2.w(TAG, "please check the param")
            return -1
        }
        var uri: Uri? = null
        try {
            val userContext = ContentSdk.config.userContext()
            if (userContext != null) {
                Logger2.v(TAG, "update fluid cloud get IUserContext")
                // The client is acquired on the user-suffixed URI, but the insert itself targets
                // insertAdviceUri.
                val userUri = UriUserUtils.appendCurrentUserId(insertAdviceUri)
                userContext.acquireUnstableContentProviderClient(userUri)?.use {
                    uri = it.insert(insertAdviceUri, data)
                }
            } else {
                Logger2.v(TAG, "update fluid cloud get Context")
                ContentSdk.config.context.contentResolver
                    .acquireUnstableContentProviderClient(insertAdviceUri)?.use {
                        uri = it.insert(insertAdviceUri, data)
                    }
            }
        } catch (e: SecurityException) {
            Logger2.e(TAG, "update fluid cloud SecurityException," + e.message)
        }
        return uri?.let { ContentUris.parseId(it) } ?: -1L
    }

    /**
     * getColumnIndexOrThrow throws when the column is absent; queryServiceInfo's catch handles
     * that.
     */
    private fun getColumnString(cursor: Cursor, key: String): String {
        val index = cursor.getColumnIndexOrThrow(key)
        return cursor.getString(index)
    }

    /**
     * Returns null when no client is acquired or any exception is thrown; otherwise the caller
     * owns the cursor.
     */
    private fun queryFromUms(serviceId: String): Cursor? {
        var cursor: Cursor? = null
        try {
            val userContext = ContentSdk.config.userContext()
            if (userContext != null) {
                Logger2.i(TAG, "get IUserContext,call $TAG query()")
                val userUri = UriUserUtils.appendCurrentUserId(subDomainTitleUri)
                userContext.acquireUnstableContentProviderClient(userUri)?.use { client ->
                    cursor = client.query(userUri, null, "serviceId = ?", arrayOf(serviceId), null)
                }
            } else {
                ContentSdk.config.context.contentResolver
                    .acquireUnstableContentProviderClient(subDomainTitleUri)?.use { client ->
                        Logger2.i(TAG, "get Context,call $TAG query()")
                        cursor = client.query(subDomainTitleUri, null, "serviceId = ?", arrayOf(serviceId), null)
                    }
            }
        } catch (e: SecurityException) {
            Logger2.e(TAG, "queryFromUMS SecurityException," + e.message)
        } catch (e: Exception) {
            Logger2.e(TAG, "queryFromUMS exception", e)
        }
        return cursor
    }

    /**
     * Returns null when serviceId is empty, both flags are null, or either flag is negative. For
     * example, ("s", null, 0) gives {serviceId=s, serviceSwitch=0}, and ("s", -1, 1) gives null.
     */
    private fun buildNordeViaValues(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): ContentValues? {
        if (serviceId.isEmpty()) {
            Logger2.w(TAG, "content values serviceid not empty")
            return null
        }
        if (closeEntry == null && serviceSwitch == null) {
            Logger2.w(TAG, "content values closeEntry serviceSwitch is null")
            return null
        }
        if (isNegative(closeEntry) || isNegative(serviceSwitch)) {
            Logger2.w(TAG, "check fluid cloud param fail")
            return null
        }
        return ContentValues().apply {
            put("serviceId", serviceId)
            // Only non-null flags are written, so a null flag leaves the stored column unchanged.
            if (closeEntry != null && closeEntry > -1) {
                put("closeEntry", closeEntry)
            }
            if (serviceSwitch != null && serviceSwitch > -1) {
                put("serviceSwitch", serviceSwitch)
            }
        }
    }

    /**
     * Null counts as not negative, so a missing flag passes the check.
     */
    private fun isNegative(value: Int?): Boolean {
        return value != null && value < 0
    }

    override fun queryNordeVia(context: Context, serviceId: String): NordeViaInfo? {
        Logger2.i(TAG, "queryNordeVia serviceId : $serviceId")
        // Gives the first entry, or null when the list is null or empty.
        return queryFluidClouds(context, listOf(serviceId))?.getOrNull(0)
    }

    /**
     * Sends a provider call() with the query type and the ids in a Bundle, then parses the JSON
     * string returned under "nordeViaResult". Only SecurityException is caught; it leaves the
     * result null.
     */
    override fun queryFluidClouds(context: Context, serviceIds: List<String>): MutableList<NordeViaInfo>? {
        var fluidClouds: MutableList<NordeViaInfo>? = null
        try {
            Logger2.i(TAG, "queryFluidClouds serviceIds : $serviceIds")
            val argsBundle = Bundle().apply {
                putInt("queryType", 1004)
                // The ids are copied into an ArrayList because putSerializable needs a
                // Serializable value.
                putSerializable("serviceIds", ArrayList(serviceIds))
            }
            val user = ContentSdk.config.userContext()
            val resultBundle: Bundle? = if (user != null) {
                val uri = UriUserUtils.appendCurrentUserId(statisticsUri)
                user.context.contentResolver.call(uri, "queryNordeVia", null, argsBundle)
            } else {
                context.contentResolver.call(statisticsUri, "queryNordeVia", null, argsBundle)
            }
            val json = resultBundle?.getString("nordeViaResult")
            Logger2.i(TAG, "queryFluidClouds result json : $json")
            fluidClouds = ServiceInfoParser.fromJson<MutableList<NordeViaInfo>>(
                json,
                object : TypeHolder<ArrayList<NordeViaInfo>>() {}.type,
            )
            Logger2.i(TAG, "queryFluidClouds fluid cloud list : $fluidClouds")
        } catch (e: SecurityException) {
            Logger2.e(TAG, "queryFluidClouds SecurityException," + e.message)
        }
        return fluidClouds
    }

    /**
     * On success, the return inside runCatching leaves getIcon directly with the icon. A lookup
     * failure, such as the package not being installed, is logged and null is returned.
     */
    private fun getIcon(): Drawable? {
        runCatching {
            return ContentSdk.config.context.packageManager.getApplicationIcon("com.heytap.speechassist")
        }.onFailure {
            Logger2.e(TAG, "getIcon failure: ", it)
        }.onSuccess {
            Logger2.d(TAG, "getIcon: success")
        }
        return null
    }
}
