/*
 * Builds the JSON headers that go with tracking events. A shared template of device and app
 * fields, commonHead, is filled once when the object is first used. buildTrackEventJson copies
 * that template, drops or adds fields according to the bits of the event's head_switch, and wraps
 * the result together with the event body. fillBaseFields writes per-upload fields such as ids,
 * network type and post time into an object the caller supplies. packBalanceHead builds a separate
 * head from the same template, but its bit positions map to different fields. Every method reads
 * its bits through isSwitchSet.
 */
package com.oplus.nearx.track.internal.utils

import android.os.Build
import com.oplus.nearx.track.internal.common.BrandLabels
import com.oplus.nearx.track.internal.common.content.DeviceValueLogger
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal object TrackParseUtil {
    /**
     * Shared template of device and app fields. The methods below build new JSONObjects from it,
     * so removing fields for one event leaves it unchanged.
     */
    @JvmField
    val commonHead: HashMap<String, Any?>

    /**
     * Runs once, on the first access to the object. It reads GlobalConfigHelper.context, so that
     * context must be usable by then. Every value is read once here and then kept for the life of
     * the process.
     */
    init {
        val hashMap = HashMap<String, Any?>()
        val context = GlobalConfigHelper.context
        // the result of this call is not used for the head
        GlobalConfigHelper.context
        // Placeholder only. buildTrackEventJson removes this key unless the event qualifies, and
        // fillBaseFields writes the real client id into its own object.
        hashMap.put("\$client_id", "")
        val clientTypeSource = PhoneMsgUtil.clientId
        val clientType: Int
        if (clientTypeSource != null && clientTypeSource.length != 0) {
            GlobalConfigHelper.context
            clientType = if (clientTypeSource == "") 0 else 1
        } else {
            clientType = 1
        }
        hashMap.put("\$client_type", clientType)
        hashMap.put("\$ouid", PhoneMsgUtil.getOuid())
        hashMap.put("\$duid", PhoneMsgUtil.getDuid())
        // Brand codes 1, 2 and 3 select the matching BrandLabels entry. Any other code falls back
        // to Build.BRAND.
        val brand = when (BrandUtils.brandCode.value) {
            1 -> BrandLabels.primaryBrand
            2 -> BrandLabels.secondaryBrand
            3 -> BrandLabels.tertiaryBrand
            else -> Build.BRAND
        }
        hashMap.put("\$brand", brand)
        hashMap.put("\$model", PhoneMsgUtil.model)
        hashMap.put("\$platform", PhoneMsgUtil.platform)
        hashMap.put("\$os_version", PhoneMsgUtil.getOsVersion())
        hashMap.put("\$rom_version", PhoneMsgUtil.romVersion)
        hashMap.put("\$android_version", PhoneMsgUtil.androidVersion)
        hashMap.put("\$sdk_package_name", "track")
        hashMap.put("\$sdk_version", 3043102)
        // The operator fields are loaded lazily: loadPhoneMsg runs only when the cached value is
        // still null.
        if (PhoneMsgUtil.operator == null) {
            PhoneMsgUtil.loadPhoneMsg()
        }
        val operator = PhoneMsgUtil.operator ?: ""
        DeviceValueLogger.debug { operator }
        // carrier codes: 0 = China Mobile, 1 = China Unicom, 2 = China Telecom, 99 = unknown
        var carrier = when (operator.lowercase(Locale.getDefault())) {
            "chn-ct", "china net", "\u4e2d\u56fd\u7535\u4fe1", "chinanet" -> 2
            "cmcc", "chinamobile", "china mobile", "\u4e2d\u56fd\u79fb\u52a8" -> 0
            "chinaunicom", "\u4e2d\u56fd\u8054\u901a", "china unicom" -> 1
            else -> 99
        }
        // When the operator name matches none of the known names, the numeric SIM operator code is
        // tried instead. If that also matches nothing, the carrier stays 99.
        if (carrier == 99) {
            if (PhoneMsgUtil.simOperator == null) {
                PhoneMsgUtil.loadPhoneMsg()
            }
            val simOperator = PhoneMsgUtil.simOperator ?: ""
            DeviceValueLogger.debug { simOperator }
            carrier = when (simOperator) {
                "46000", "46002", "46004", "46007", "46008" -> 0
                "46001", "46006", "46009" -> 1
                "46003", "46005", "46011" -> 2
                else -> 99
            }
        }
        hashMap.put("\$carrier", carrier)
        hashMap.put("\$region", GlobalConfigHelper.getRegion())
        hashMap.put("\$region_mark", PhoneMsgUtil.regionMark)
        hashMap.put("\$multi_user_id", PhoneMsgUtil.multiUserId.value)
        hashMap.put("\$app_uuid", PhoneMsgUtil.appUuid.value)
        // The package name comes straight from the context, not from PhoneMsgUtil.
        hashMap.put("\$app_package", context.packageName)
        hashMap.put("\$app_version", PhoneMsgUtil.appVersion)
        hashMap.put("\$region_code", PhoneMsgUtil.regionCode)
        // The version code is stored as a string, unlike $sdk_version, which is stored as a
        // number.
        hashMap.put("\$app_version_code", PhoneMsgUtil.appVersionCode.toString())
        commonHead = hashMap
    }

    /**
     * Returns {"head": ..., "body": ...} for one event. Each set bit of head_switch removes a
     * field. For some bits, a clear bit adds a value read fresh on this call, such as
     * $custom_client_id, $channel, $app_id, $user_id and $track_type.
     */
    @JvmStatic
    fun buildTrackEventJson(appId: Long, eventData: TrackBean): JSONObject {
        var appConfig: AppConfig? = null
        // appConfig is only set inside the callback. If the callback has not run by the time the
        // lines below read it, appConfig stays null, $channel is written as null and $custom_head
        // becomes an empty object.
        ContextManager.getAppConfig(appId) { config -> appConfig = config }
        val result = JSONObject()
        val headSwitch = eventData.head_switch
        try {
            val head = JSONObject(commonHead)
            // $client_id survives only when track_type is 1 and bit 0 is clear. For example, an
            // event with track_type 2 always loses it, whatever its head_switch.
            if (eventData.track_type != 1 || isSwitchSet(0, headSwitch)) {
                head.remove("\$client_id")
            }
            if (isSwitchSet(1, headSwitch)) {
                head.remove("\$client_type")
            }
            // Bits 2, 13, 19 and 25 through 31 choose between removing a field and writing it. The
            // other bits can only remove a field that commonHead already holds.
            if (isSwitchSet(2, headSwitch)) {
                head.remove("\$custom_client_id")
            } else {
                head.put("\$custom_client_id", ContextManager.getTrackApi(appId).customClientId)
            }
            if (isSwitchSet(3, headSwitch)) {
                head.remove("\$ouid")
            }
            if (isSwitchSet(4, headSwitch)) {
                head.remove("\$duid")
            }
            if (isSwitchSet(5, headSwitch)) {
                head.remove("\$brand")
            }
            if (isSwitchSet(6, headSwitch)) {
                head.remove("\$model")
            }
            if (isSwitchSet(7, headSwitch)) {
                head.remove("\$platform")
            }
            if (isSwitchSet(8, headSwitch)) {
                head.remove("\$os_version")
            }
            if (isSwitchSet(9, headSwitch)) {
                head.remove("\$rom_version")
            }
            if (isSwitchSet(10, headSwitch)) {
                head.remove("\$android_version")
            }
            if (isSwitchSet(11, headSwitch)) {
                head.remove("\$sdk_package_name")
            }
            if (isSwitchSet(12, headSwitch)) {
                head.remove("\$sdk_version")
            }
            if (isSwitchSet(13, headSwitch)) {
                head.remove("\$channel")
            } else {
                head.put("\$channel", appConfig?.channel)
            }
            if (isSwitchSet(14, headSwitch)) {
                head.remove("\$carrier")
            }
            // Bit 15 is skipped here. Bits 20 and 22 are also never checked in this method.
            if (isSwitchSet(16, headSwitch)) {
                head.remove("\$region")
            }
            if (isSwitchSet(17, headSwitch)) {
                head.remove("\$region_mark")
            }
            if (isSwitchSet(18, headSwitch)) {
                head.remove("\$multi_user_id")
            }
            if (isSwitchSet(19, headSwitch)) {
                head.remove("\$app_id")
            } else {
                head.put("\$app_id", appId.toString())
            }
            if (isSwitchSet(21, headSwitch)) {
                head.remove("\$app_uuid")
            }
            if (isSwitchSet(23, headSwitch)) {
                head.remove("\$app_package")
            }
            if (isSwitchSet(24, headSwitch)) {
                head.remove("\$app_version")
            }
            if (isSwitchSet(25, headSwitch)) {
                head.remove("\$user_id")
            } else {
                head.put("\$user_id", ContextManager.getTrackApi(appId).userId)
            }
            if (isSwitchSet(26, headSwitch)) {
                head.remove("\$cloud_config_product_version")
            } else {
                val control = ContextManager.getTrackApi(appId).remoteConfigManager.appConfigControl
                // If appConfigControl is null, the product version is written as null.
                head.put("\$cloud_config_product_version", control?.let { it.configCtrl.productVersion() })
            }
            if (isSwitchSet(27, headSwitch)) {
                head.remove("\$custom_head")
            } else {
                // A null appConfig, or a customHead that does not parse as JSON, yields an empty
                // object rather than failing the whole head.
                val customHead = try {
                    val config = appConfig
                    if (config != null) JSONObject(config.customHead) else JSONObject()
                } catch (e: Exception) {
                    JSONObject()
                }
                head.put("\$custom_head", customHead)
            }
            if (isSwitchSet(28, headSwitch)) {
                head.remove("\$region_code")
            }
            if (isSwitchSet(29, headSwitch)) {
                head.remove("\$app_version_code")
            }
            if (isSwitchSet(30, headSwitch)) {
                head.remove("\$track_type")
            } else {
                head.put("\$track_type", eventData.track_type)
            }
            if (isSwitchSet(31, headSwitch)) {
                head.remove("\$event_access")
            } else {
                head.put("\$event_access", eventData.event_access)
            }
            // The body is built only after every head change has succeeded.
            val body = TrackBean.toJsonObject(eventData)
            result.put("head", head)
            result.put("body", body)
            return result
        } catch (e: Exception) {
            LogHelper.logger.d("TrackParseUtil", LogHelper.getStackTraceString(e))
        }
        return result
    }

    /**
     * Writes per-upload fields into json, skipping any field whose bit is set. Its bit positions
     * mostly follow buildTrackEventJson: 0 to 4, 16 and 25 have the same meaning. Bits 15 and 20
     * stand for $access and $post_time here.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun fillBaseFields(appId: Long, json: JSONObject?, postTime: Long, headSwitch: Long) {
        // The client id and client type are written only when both duid and ouid are blank. If
        // either one is present, neither field is touched.
        if (PhoneMsgUtil.getDuid().isBlank() && PhoneMsgUtil.getOuid().isBlank()) {
            if (!isSwitchSet(0, headSwitch)) {
                val api = ContextManager.getTrackApi(appId)
                var clientId: String? = ""
                if (api.enableClientId) {
                    // The stored client id is read from preferences only the first time and then
                    // cached on api.clientId. If nothing is stored, "" is cached.
                    if (api.clientId == null) {
                        val savedClientId = SharePreferenceHelper.getPreferenceById(api.appId).getString("client_id", "")
                        if (savedClientId != null) {
                            api.clientId = savedClientId
                        }
                    }
                    // If api.enableClientId is false, client_id stays an empty string.
                    clientId = api.clientId
                }
                // A null json throws here, but only on a path that actually writes a field. If
                // every write is skipped, a null json passes without error.
                json!!.put("\$client_id", clientId)
            }
            if (!isSwitchSet(1, headSwitch)) {
                // Client type 2 marks the fallback used when there are no device ids. commonHead
                // itself only ever holds 0 or 1.
                json!!.put("\$client_type", 2)
            }
        }
        if (!isSwitchSet(2, headSwitch)) {
            json!!.put("\$custom_client_id", ContextManager.getTrackApi(appId).customClientId)
        }
        if (!isSwitchSet(3, headSwitch)) {
            json!!.put("\$ouid", PhoneMsgUtil.getOuid())
        }
        if (!isSwitchSet(4, headSwitch)) {
            json!!.put("\$duid", PhoneMsgUtil.getDuid())
        }
        if (!isSwitchSet(15, headSwitch)) {
            // The network type is read on each call, so it reflects the connection at upload time,
            // not at startup.
            json!!.put("\$access", NetworkUtil2.getNetworkType(GlobalConfigHelper.context))
        }
        if (!isSwitchSet(16, headSwitch)) {
            json!!.put("\$region", GlobalConfigHelper.getRegion())
        }
        if (!isSwitchSet(20, headSwitch)) {
            // postTime is written exactly as the caller passes it. This method does no clock
            // conversion.
            json!!.put("\$post_time", postTime)
        }
        if (!isSwitchSet(25, headSwitch)) {
            json!!.put("\$user_id", ContextManager.getTrackApi(appId).userId)
        }
    }

    /**
     * Tests one bit, counting from the least significant. Example: headSwitch 5 (binary 101) gives
     * true for index 0 and index 2, and false for index 1. A headSwitch of 0 keeps every field.
     */
    @JvmStatic
    fun isSwitchSet(index: Int, headSwitch: Long): Boolean {
        return ((headSwitch shr index) and 1L) != 0L
    }

    /**
     * Builds a head from commonHead using its own bit layout. For example, bit 3 here removes
     * $duid, while in buildTrackEventJson bit 3 removes $ouid, so the same headSwitch value means
     * different things in the two methods.
     */
    @JvmStatic
    fun packBalanceHead(appId: Long, headSwitch: Long): JSONObject {
        val jsonObject = JSONObject(commonHead)
        // Every change is made inside this callback. If the callback does not run before the
        // return, the caller gets an unmodified copy of commonHead.
        ContextManager.getAppConfig(appId) { appConfig ->
            var postTime = 0L
            // postTime starts at 0 and changes only if the NTP callback runs before $post_time is
            // written below, so the head can carry 0.
            NtpHelper.getNtpTime { time, _ -> postTime = time }
            val context = GlobalConfigHelper.context
            if (isSwitchSet(0, headSwitch)) {
                jsonObject.remove("\$client_id")
            }
            if (isSwitchSet(1, headSwitch)) {
                jsonObject.remove("\$client_type")
            }
            if (isSwitchSet(2, headSwitch)) {
                jsonObject.remove("\$custom_client_id")
            } else {
                jsonObject.put("\$custom_client_id", ContextManager.getTrackApi(appId).customClientId)
            }
            // Here a clear bit also re-reads the duid instead of trusting the value cached in
            // commonHead.
            if (isSwitchSet(3, headSwitch)) {
                jsonObject.remove("\$duid")
            } else {
                jsonObject.put("\$duid", PhoneMsgUtil.getDuid())
            }
            if (isSwitchSet(4, headSwitch)) {
                jsonObject.remove("\$brand")
            }
            if (isSwitchSet(5, headSwitch)) {
                jsonObject.remove("\$model")
            }
            if (isSwitchSet(6, headSwitch)) {
                jsonObject.remove("\$platform")
            }
            if (isSwitchSet(7, headSwitch)) {
                jsonObject.remove("\$os_version")
            }
            if (isSwitchSet(8, headSwitch)) {
                jsonObject.remove("\$rom_version")
            }
            if (isSwitchSet(9, headSwitch)) {
                jsonObject.remove("\$android_version")
            }
            if (isSwitchSet(10, headSwitch)) {
                jsonObject.remove("\$sdk_version")
            }
            if (isSwitchSet(11, headSwitch)) {
                jsonObject.remove("\$app_id")
            } else {
                jsonObject.put("\$app_id", appId.toString())
            }
            if (isSwitchSet(12, headSwitch)) {
                jsonObject.remove("\$post_time")
            } else {
                jsonObject.put("\$post_time", postTime)
            }
            if (isSwitchSet(13, headSwitch)) {
                jsonObject.remove("\$app_package")
            }
            if (isSwitchSet(14, headSwitch)) {
                jsonObject.remove("\$app_version")
            }
            if (isSwitchSet(15, headSwitch)) {
                jsonObject.put("\$region_code", null)
            }
            if (isSwitchSet(16, headSwitch)) {
                jsonObject.remove("\$ouid")
            }
            if (isSwitchSet(17, headSwitch)) {
                jsonObject.remove("\$sdk_package_name")
            }
            if (isSwitchSet(18, headSwitch)) {
                jsonObject.remove("\$channel")
            } else {
                jsonObject.put("\$channel", appConfig?.channel)
            }
            if (isSwitchSet(19, headSwitch)) {
                jsonObject.remove("\$carrier")
            }
            if (isSwitchSet(20, headSwitch)) {
                jsonObject.remove("\$access")
            } else {
                // The network type is read from the context captured at the start of this
                // callback.
                jsonObject.put(
                        "\$access",
                        NetworkUtil2.getNetworkType(context))
            }
            if (isSwitchSet(21, headSwitch)) {
                jsonObject.remove("\$region")
            }
            if (isSwitchSet(22, headSwitch)) {
                jsonObject.remove("\$region_mark")
            }
            if (isSwitchSet(23, headSwitch)) {
                jsonObject.remove("\$multi_user_id")
            }
            if (isSwitchSet(24, headSwitch)) {
                jsonObject.remove("\$app_uuid")
            }
            if (isSwitchSet(25, headSwitch)) {
                jsonObject.remove("\$app_name")
            } else {
                // $app_name exists only in this head. buildTrackEventJson never writes it.
                jsonObject.put("\$app_name", PhoneMsgUtil.appName)
            }
            if (isSwitchSet(26, headSwitch)) {
                jsonObject.remove("\$user_id")
            } else {
                jsonObject.put("\$user_id", ContextManager.getTrackApi(appId).userId)
            }
            if (isSwitchSet(27, headSwitch)) {
                jsonObject.remove("\$cloud_config_product_version")
            } else {
                val control = ContextManager.getTrackApi(appId).remoteConfigManager.appConfigControl
                jsonObject.put("\$cloud_config_product_version", control?.let { it.configCtrl.productVersion() })
            }
            if (isSwitchSet(28, headSwitch)) {
                jsonObject.remove("\$app_version_code")
            }
        }
        // The object is returned right after the call to getAppConfig, so only changes made by
        // then are included.
        return jsonObject
    }
}
