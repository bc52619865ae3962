/*
 * Persists three separate values in one private SharedPreferences file: a Gson-serialized default
 * card data object, a user-selected service info string, and a card identity JSON tied to a
 * serviceId. One lazily created SharedPreferences instance is shared by all methods. Each read and
 * write path calls ensureInitialized first, so callers need no setup call in any order. Reads
 * return null for absent or empty entries instead of throwing.
 */
package app.groupcard.broadcast

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit


import com.oplus.groupcard.plugin.utils.GCPLog

import org.json.JSONObject

import com.google.gson.Gson
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.CardIdentity
import garsatia.decision.ServiceInfo

object DefaultServiceSPHelper {
    /**
     * Set once by ensureInitialized and reused afterwards; reading it before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPrefs: SharedPreferences

    private fun ensureInitialized(context: Context) {
        if (!::sharedPrefs.isInitialized) {
            // ⚠️ 强制使用 applicationContext
            val appContext = context.applicationContext
            initSharedPrefs(appContext)
        }
    }

    private fun initSharedPrefs(context: Context) {
        sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveDefaultCardData(context: Context, garsatiaUiData: GarsatiaUIData, isSeedlingCard: Boolean) {
        GCPLog.info(TAG, "saveDefaultCardData: isSeedlingCard=$isSeedlingCard")
        ensureInitialized(context)

        var dataToStore = garsatiaUiData

        // For seedling cards the payload bytes are parsed as UTF-8 JSON, and a top-level
        // timestamp, if present, is reset to 0 before storing, e.g. {"timestamp":1700,"x":1} is
        // saved as {"timestamp":0,"x":1}; JSON without that key is re-serialized without a value
        // change.
        if (isSeedlingCard) {
            val dataStr = String(garsatiaUiData.data, Charsets.UTF_8)
            GCPLog.info(TAG, "saveDefaultCardData: data.length=${dataStr.length}")

            try {
                val jsonObject = JSONObject(dataStr)

                if (jsonObject.has("timestamp")) {
                    jsonObject.put("timestamp", 0)
                }

                val modifiedJsonString = jsonObject.toString()
                val modifiedBytes = modifiedJsonString.toByteArray(Charsets.UTF_8)

                dataToStore = garsatiaUiData.copy(data = modifiedBytes)

            } catch (e: Throwable) {
                GCPLog.error(TAG, "saveDefaultCardData: error=${e.message}")
            }
        }

        // The whole object is stored as Gson JSON; getDefaultCardData returns that string without
        // parsing it.
        sharedPrefs.edit {
            putString(DEFAULT_CARD_DATA, Gson().toJson(dataToStore))
        }
    }

    fun getDefaultCardData(context: Context): String? {
        ensureInitialized(context)
        val saveString = sharedPrefs.getString(DEFAULT_CARD_DATA, "")
        if (saveString.isNullOrEmpty()) {
            return null
        }
        return saveString
    }

    fun saveUserSelectedServiceInfo(
        context: Context,
        serviceInfo: String
    ) {
        // An empty string is dropped before anything is posted, so it can never overwrite a stored
        // selection.
        if (serviceInfo.isEmpty()) {
            return
        }

        // 写操作交由 ThreadDispatcher 调度执行
        ThreadDispatcher.postCardIo{
            writeUserSelectedServiceInfo(serviceInfo, context)
        }
    }

    /**
     * Runs inside the block given to ThreadDispatcher.postCardIo and initializes the preferences
     * itself, because that block may be the first access.
     */
    private fun writeUserSelectedServiceInfo(
        serviceInfo: String,
        context: Context
    ) {
        GCPLog.info(TAG, "saveUserSelectedServiceInfo: serviceInfo=$serviceInfo")
        ensureInitialized(context)

        sharedPrefs.edit {
            putString(USER_SELECTED_SERVICE_INFO, serviceInfo)
        }
    }

    fun getUserSelectedServiceInfo(context: Context): ServiceInfo? {
        ensureInitialized(context)
        val saveString = sharedPrefs.getString(USER_SELECTED_SERVICE_INFO, "")
        return if (saveString.isNullOrEmpty()) {
            null
        } else {
            DefaultServiceHelper.fromJsonString(saveString)
        }
    }

    fun clearCardIdentity(
        context: Context
    ) {
        ensureInitialized(context)
        sharedPrefs.edit { remove(CARD_IDENTITY) }
    }

    fun saveCardIdentity(
        context: Context,
        serviceId: String,
        cardIdentity: CardIdentity
    ) {
        GCPLog.info(TAG, "saveCardIdentity: serviceId=$serviceId, cardIdentity=$cardIdentity")
        ensureInitialized(context)
        val seedlingJson = JSONObject()
        seedlingJson.put("serviceId", serviceId)
        seedlingJson.put("cardId", cardIdentity.cardId)
        seedlingJson.put("cardType", cardIdentity.cardType)
        seedlingJson.put("hostId", cardIdentity.hostId)

        // All identities share one key, so saving for a new serviceId replaces whichever identity
        // was stored before.
        clearCardIdentity(context)
        sharedPrefs.edit { putString(CARD_IDENTITY, seedlingJson.toString()) }
    }

    fun getCardIdentity(context: Context, serviceId: String?): CardIdentity? {
        ensureInitialized(context)
        val identityString = sharedPrefs.getString(CARD_IDENTITY, "")
        // A null or empty serviceId never matches, even when an identity is stored.
        if (identityString.isNullOrEmpty() || serviceId.isNullOrEmpty()) {
            return null
        }

        try {
            val jsonObject = JSONObject(identityString)
            val serviceId_ = jsonObject.optString("serviceId")
            // optInt yields 0 for a missing or non-numeric field, so a partial record gives zeros
            // instead of failing.
            val cardId = jsonObject.optInt("cardId")
            val cardType = jsonObject.optInt("cardType")
            val hostId = jsonObject.optInt("hostId")
            // The identity is returned only for the serviceId it was saved with; stored "a"
            // queried with "b" gives null.
            if (serviceId != serviceId_) {
                return null
            }
            // The fourth argument is not kept in the stored JSON and is always rebuilt as -1.
            return CardIdentity(
                cardType, cardId, hostId, -1
            )
        } catch (e: Throwable) {
            GCPLog.error(TAG, "getCardIdentity: error=${e.message}")
        }
        return null
    }

    private const val TAG = "DefaultServiceSPHelper"
    private const val PREF_NAME = "default_service_prefs"
    private const val DEFAULT_CARD_DATA = "default_card_data"
    private const val USER_SELECTED_SERVICE_INFO = "userSelectedServiceInfo"
    private const val CARD_IDENTITY = "cardIdentity"
}
