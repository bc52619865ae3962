/*
 * Tracks the user's chosen group-card service and builds scene records for it. The choice is a
 * JSON string in the secure setting group_card_user_selected_config. readUserSelectedInfo copies
 * that string into userSelectedServiceInfo, and UserSelectedObserver calls it again whenever the
 * setting changes. isUserSelectedService matches the cached packageName against the packages it is
 * given, and the hide, remove and switch handlers use that match to decide when to rewrite the
 * setting. createUserSelectedScene and addUserSelectedExtra tag SceneResultEntity extras as
 * user-selected, and parseCompressedCards turns a gzip or plain Bundle payload into a JSONArray.
 */
package com.garsatia.server.decision.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import com.oplus.providers.ProvidersUris
import com.garsatia.server.common.utils.AppSettingUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import context.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

object AnimChannelData {
    /**
     * Cached value of the secure setting. It stays null until readUserSelectedInfo succeeds and
     * keeps its old value when a later read throws. Every check below reads this cache, not the
     * setting itself.
     */
    var userSelectedServiceInfo: String? = null
    /**
     * Points at the same secure key that readUserSelectedInfo reads and that the clearing methods
     * write.
     */
    val USER_SELECTED_URI: Uri = Uri.withAppendedPath(
        ProvidersUris.SecureSettingsUris.contentUri,
        "group_card_user_selected_config"
    )
    /**
     * Observer with a null handler; its onChange reloads userSelectedServiceInfo.
     */
    val userSelectedObserver = UserSelectedObserver(null)
    /**
     * addUserSelectedExtra copies this value into the extras only when it is non-null and
     * non-empty.
     */
    var settingUrl: String? = null
    val protectedServiceIds: List<String> = listOf("536871060")
    val excludedServiceIds: List<String> = listOf(
        "536871223",
        "536878480",
        "536878508",
        "536871154"
    )

    /**
     * Sets isUserSelected, userSelectedTimestamp (the second argument) and, if present, settingUrl
     * in the scene's sgExtraInfo JSON. A null or empty value gets a new object. Otherwise existing
     * keys are kept and only these are overwritten, so {"a":1} with timestamp 5 becomes
     * {"a":1,"isUserSelected":true,"userSelectedTimestamp":5}.
     */
    @JvmStatic
    fun addUserSelectedExtra(scene: SceneResultEntity, changeSpeciesList: Long) {
        val SGExtraInfo = scene.sgExtraInfo
        if (SGExtraInfo == null || SGExtraInfo.isEmpty()) {
            val jsonObject = JSONObject()
            jsonObject.put("isUserSelected", true)
            jsonObject.put("userSelectedTimestamp", changeSpeciesList)
            val str = settingUrl
            if (str != null && str.isNotEmpty()) {
                jsonObject.put("settingUrl", settingUrl)
            }
            scene.sgExtraInfo = jsonObject.toString()
            return
        }
        // If the stored extras are not valid JSON, the exception is swallowed here and the scene
        // keeps its old sgExtraInfo.
        runCatching {
            val jsonObject2 = JSONObject(SGExtraInfo)
            jsonObject2.put("isUserSelected", true)
            jsonObject2.put("userSelectedTimestamp", changeSpeciesList)
            val str2 = settingUrl
            if (str2 != null && str2.isNotEmpty()) {
                jsonObject2.put("settingUrl", settingUrl)
            }
            scene.sgExtraInfo = jsonObject2.toString()
        }
    }

    /**
     * Parses the service JSON without a catch, so malformed input throws to the caller. The raw
     * JSON string is embedded whole as full_card_info in a one-element cards array. The extras
     * record createTime as userSelectedTimestamp. Timing, weight, status, score, focus and home
     * flag come from the optional existing entity.
     */
    @JvmStatic
    fun createUserSelectedScene(serviceInfoJsonStr: String?, createTime: Long, str: String?, sceneResultEntity: SceneResultEntity?): SceneResultEntity {
        val jSONObject = JSONObject(serviceInfoJsonStr)
        val serviceId = jSONObject.optString("serviceId")
        val cardType = jSONObject.optInt("type", 0)
        val cardSize = jSONObject.optInt("size", 0)
        val category = jSONObject.optInt("category", 1)
        val packageName = jSONObject.optString("packageName")
        // Reads the same size key as cardSize but with a different default. When size is absent,
        // the card entry gets 0 while supportSize becomes "1"; with size 2, both are 2.
        val entitySize = jSONObject.optInt("size", 1)
        val cardName = jSONObject.optString("name")
        val settingUrl = jSONObject.optString("settingUrl")
        val cardsArr = JSONArray()
        val cardObj = JSONObject()
        cardObj.put("size", cardSize)
        cardObj.put("type", cardType)
        cardObj.put("full_card_info", serviceInfoJsonStr)
        cardsArr.put(cardObj)
        val extrasObj = JSONObject()
        extrasObj.put("should_focus", false)
        extrasObj.put("remindControl", 1)
        extrasObj.put("group_priority", "4")
        extrasObj.put("preload", true)
        extrasObj.put("brand_code", "")
        extrasObj.put("switchType", 0)
        extrasObj.put("intent_feedback_type", -1)
        extrasObj.put("feedback_config", "")
        extrasObj.put("isUserSelected", true)
        extrasObj.put("userSelectedTimestamp", createTime)
        // This is the local settingUrl from the service JSON, which shadows the object field.
        // optString gives an empty string when the key is absent, so the key is then left out.
        if (settingUrl != null && settingUrl.isNotEmpty()) {
            extrasObj.put("settingUrl", settingUrl)
        }
        // With no existing entity, both times become the current time, weight 1, status 0, scene
        // score 100.0, focus flags 0, score 2.8 and home flag 1.
        val sleeveType = sceneResultEntity?.sceneCardSleeveType ?: 0
        val sceneCreateTime = sceneResultEntity?.sceneCreateTime ?: System.currentTimeMillis()
        val sceneUpdateTime = sceneResultEntity?.sceneUpdateTime ?: System.currentTimeMillis()
        val sceneWeight = sceneResultEntity?.sceneWeight ?: 1
        val sceneStatus = sceneResultEntity?.sceneStatus ?: 0
        val sceneScore = sceneResultEntity?.sceneScore ?: 100.0f
        val shouldFocus = sceneResultEntity?.sceneShouldFocus ?: 0
        val sceneFocus = sceneResultEntity?.isSceneFocus ?: 0
        val supportSize = entitySize.toString()
        val score = sceneResultEntity?.score ?: 2.8f
        val timestamp = System.currentTimeMillis()
        // Positional arguments must follow SceneResultEntity's parameter order exactly. Many
        // neighbouring slots share a type, so a swap would still compile.
        SceneResultEntity(
            210000000L,
            sleeveType,
            sceneCreateTime,
            sceneUpdateTime,
            sceneWeight,
            sceneStatus,
            sceneScore,
            shouldFocus,
            serviceId,
            "",
            category,
            supportSize,
            score,
            3,
            "",
            timestamp,
            "",
            "",
            packageName,
            null,
            cardName,
            null,
            str,
            null,
            1,
            0,
            "",
            1,
            3,
            0L,
            System.currentTimeMillis(),
            0,
            0,
            1,
            1,
            0,
            1,
            0,
            1,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            cardsArr.toString(),
            extrasObj.toString(),
            0,
            0,
            -1L,
            "default",
            0,
            sceneFocus,
            0L,
            0,
            0,
            sceneResultEntity?.homeFlag ?: 1,
            0,
            0,
            1
        ).let { sceneResultEntity2 ->
            sceneResultEntity2.expectSceneCnt = 1
            return sceneResultEntity2
        }
    }

    /**
     * Reads the bytes under key data, inflates them when they are gzip, decodes them as UTF-8 and
     * parses a JSON array. It returns null for missing or empty bytes, an empty decoded string, or
     * text that does not parse as an array.
     */
    @JvmStatic
    fun parseCompressedCards(jsonData: Bundle): JSONArray? {
        val cardConfigBytes: ByteArray? = jsonData.getByteArray("data")
        if (cardConfigBytes == null || cardConfigBytes.size == 0) {
            LogUtils2.warn("HomeLeftServiceHelper", "dealWithJsonCardConfig cardConfigBytes is null or empty")
            return null
        }
        val constTime2 = SystemClock.elapsedRealtime()
        val decompressData: ByteArray = try {
            ByteArrayInputStream(cardConfigBytes).use { fileOutputStream ->
                GZIPInputStream(fileOutputStream).use { gZIPInputStream ->
                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                        val bArr = ByteArray(1024)
                        // Copies the inflated stream 1024 bytes at a time until read returns -1 at
                        // end of stream.
                        while (true) {
                            val read = gZIPInputStream.read(bArr)
                            if (read <= 0) {
                                break
                            }
                            byteArrayOutputStream.write(bArr, 0, read)
                        }
                        val byteArray = byteArrayOutputStream.toByteArray()
                        val oldSize = cardConfigBytes.size
                        val newSize = byteArray.size
                        val constTime = SystemClock.elapsedRealtime() - constTime2
                        LogUtils2.info("CompressHelper", "decompressData old size=$oldSize, new size=$newSize,const time=${constTime}ms")
                        byteArray
                    }
                }
            }
        } catch (e: IOException) {
            // Data that is not gzip-compressed is used as it is
            LogUtils2.info("CompressHelper", "the original data is uncompressed and does not support decompression: " + e.message)
            // A stream that fails part way through also falls back to the whole raw array, not to
            // the bytes already inflated. A plain payload such as [{"k":1}] is rejected by
            // GZIPInputStream and still parses from here.
            cardConfigBytes
        }
        val jsonString = String(decompressData, Charsets.UTF_8)
        // Empty input returned earlier, so this check catches a gzip payload that inflates to zero
        // bytes.
        if (jsonString.length == 0) {
            LogUtils2.warn("HomeLeftServiceHelper", "dealWithJsonCardConfig jsonString is empty")
            return null
        }
        LogUtils2.info("HomeLeftServiceHelper", "dealWithJsonCardConfig jsonString.length:" + jsonString.length)
        // An input that is valid JSON but an object rather than an array also ends up as null
        // here.
        return try {
            JSONArray(jsonString)
        } catch (e: Throwable) {
            LogUtils2.info("HomeLeftServiceHelper", "dealWithJsonCardConfig error:" + e.message)
            null
        }
    }

    /**
     * The setting can be unset, which stores null. A failed read is only logged.
     */
    fun readUserSelectedInfo(context: Context) {
        try {
            userSelectedServiceInfo = Settings.Secure.getString(context.getContentResolver(), "group_card_user_selected_config")
        } catch (e: Throwable) {
            LogUtils2.info(
                "HomeLeftServiceHelper",
                "getUserSelectedServiceInfo:read userSelectedServiceInfo error:" + e.message
            )
        }
    }

    /**
     * Returns true only when the cache has a non-empty packageName that appears in packages. An
     * empty cache, a missing key or unparseable JSON all give false, and unparseable JSON is also
     * logged. For example, {"packageName":"a.b"} gives true with [a.b, c.d] and false with [c.d].
     */
    @JvmStatic
    fun isUserSelectedService(packages: List<String>): Boolean {
        val info = userSelectedServiceInfo
        if (info == null || info.length == 0) {
            return false
        }
        val result = runCatching {
            val selectedPackageName: String = JSONObject(info).optString("packageName")
            LogUtils2.debug(
                "HomeLeftServiceHelper",
                UserSelectedServiceLog(selectedPackageName, packages)
            )
            if (selectedPackageName != null && selectedPackageName.length > 0 && packages.contains(
                    selectedPackageName
                )
            ) {
                return@runCatching true
            }
            false
        }
        result.exceptionOrNull()?.let<Throwable, Unit> {
            LogUtils2.error("HomeLeftServiceHelper", "isUserSelectedService error", it)
        }
        return result.getOrDefault(false)
    }

    /**
     * If the selected package is among the hidden ones, logs the old selection and writes the
     * setting key through AppSettingUtils.putSecureString with no value argument.
     */
    fun handleHideStateChange(hiddenPackages: List<String>) {
        if (isUserSelectedService(hiddenPackages)) {
            val selected = userSelectedServiceInfo
            LogUtils2.info(
                "HomeLeftServiceHelper",
                "handleHideStateChange, " + hiddenPackages + " is hidden, clear user selected service: " + selected
            )
            val contentResolver: ContentResolver =
                AppContextHolder.instance.getContext().getContentResolver()
            AppSettingUtils.putSecureString(contentResolver, "group_card_user_selected_config")
        }
    }

    /**
     * Clears the user's selected service when its app was uninstalled (REMOVED) or disabled
     * (CHANGED to a disabled state); any other change keeps it.
     */
    fun clearUserSelectedServiceIfRemoved(packageName: String, action: String, context: Context?) {
        // The enabled state is read inside runCatching. A null context or a failing lookup yields
        // null, which is not in the list, so a CHANGED action then keeps the selection; DEFAULT
        // and ENABLED states keep it too.
        val removed = action == Intent.ACTION_PACKAGE_REMOVED || (action == Intent.ACTION_PACKAGE_CHANGED &&
            runCatching { context?.packageManager?.getApplicationEnabledSetting(packageName) }.getOrNull() in
            listOf(
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            ))
        // A removed or disabled package clears the setting only when it is the selected service's
        // package.
        if (!removed || !isUserSelectedService(listOf(packageName))) {
            return
        }
        LogUtils2.info("HomeLeftServiceHelper", "$packageName $action, clear user selected service: $userSelectedServiceInfo")
        AppSettingUtils.putSecureString(AppContextHolder.instance.getContext().getContentResolver(), "group_card_user_selected_config")
    }

    /**
     * Clears the selection only when open is 0 and subdomain equals the cached subdomain. For
     * example, with cache {"subdomain":"x"}, (0, "x") clears it while (1, "x") or (0, "y")
     * returns. A null subdomain never matches, because optString returns a string.
     */
    fun onServiceSwitchChange(open: Int, subdomain: String?) {
        val selected = userSelectedServiceInfo
        // The cache is parsed here without a catch, so malformed cached JSON throws to the caller.
        if (selected == null || selected.length == 0 || JSONObject(selected).optString("subdomain") != subdomain || open != 0) {
            return
        }
        LogUtils2.info(
            "HomeLeftServiceHelper",
            "user close $subdomain service switch, clear user selected default service: $selected"
        )
        val contentResolver: ContentResolver =
            AppContextHolder.instance.getContext().getContentResolver()
        AppSettingUtils.putSecureString(contentResolver, "group_card_user_selected_config")
    }
}
